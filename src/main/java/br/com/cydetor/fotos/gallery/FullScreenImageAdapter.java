/*
 * Supplies a ViewPager with one full-screen ImageView per image path. instantiateItem creates and
 * adds the view, and destroyItem removes it. The view itself serves as the page key.
 */
package br.com.cydetor.fotos.gallery;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Uma página por foto do álbum, mostrada em tela cheia; getItem devolve o caminho do arquivo.
 */
public class FullScreenImageAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * Held by reference, so getCount and the pages follow whatever list the caller keeps.
     */
    private ArrayList<String> imagePaths;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    public String getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so identity is the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Loads the image from a file Uri each time a page is created, on the thread that lays out
        // the pager.
        imageView.setImageURI(Uri.fromFile(new File(imagePaths.get(position))));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
