package br.com.cydetor.fotos.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Diálogos simples usados pelas telas do álbum.
 */
public class Dialogs {

    /**
     * Cria um aviso com título, mensagem e um único botão, que chama o listener informado.
     */
    public static AlertDialog getSimpleAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // The dialog is returned without being shown; the caller must call show(). A null listener
        // gives an OK button that only dismisses.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .create();
    }
}
