/*
 * Lets the user rename a downloaded file in place. The path from the arguments is split into a
 * base name and an extension, the base name is edited in an alert dialog, and on confirm the file
 * is renamed within its directory with the extension kept. After a successful rename the old file
 * is removed from the gallery, the new one is scanned, and the host activity is told through
 * OnCompleteListener.
 */
package com.zentelor.xvideo_download.x_videodownloader;

import util.AppHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

public class Xvideodialog_rename extends DialogFragment {
    String extension = "";
    String filepath = "";
    String name = "";
    String split = "";
    private OnCompleteListener mListener;

    /**
     * The path travels in the fragment arguments, so it is still there when the dialog is
     * recreated.
     */
    public static Xvideodialog_rename newInstance(String filepath) {
        Xvideodialog_rename dialog = new Xvideodialog_rename();
        Bundle bundle = new Bundle();
        bundle.putString("filepath",filepath);
        dialog.setArguments(bundle);
        return dialog;
    }

    //take the mListener from the host activity
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity){
            Activity act = (Activity) activity;
            try {
                this.mListener = (OnCompleteListener) act;
            }
            catch (final ClassCastException e) {
                try {
                    throw new ClassCastException(act.toString() + " must implement OnCompleteListener");
                }catch (Exception e1){

                }
            }
        }
    }

    //called on the host activity when a rename has completed
    public interface OnCompleteListener {
        void renameFromDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        filepath = getArguments().getString("filepath");
        // split is the last path segment, the text after the final slash.
        split = AppHelper.firstMatch(filepath,"([^/]+$)");
        try {
            // The name is cut at the last dot: clip.mp4 gives clip and mp4, and a.b.mp4 gives a.b
            // and mp4. With no dot, lastIndexOf returns -1 and substring(0, -1) throws, so the
            // sentinel extension emptyorerror marks the file as not renameable.
            extension = split.substring(split.lastIndexOf(".")+1);
            name = split.substring(0,split.lastIndexOf("."));
        }catch (Exception e){
            name = "";
            extension = "emptyorerror";
        }
        input.setText(name);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Change Name :");
        alert.setView(input);
        alert.setPositiveButton("Change", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Renaming goes ahead only with a real extension and a name that differs from the
                // original; otherwise the sorry toast is shown.
                if (!extension.equals("emptyorerror") && !name.equals(input.getText().toString())){
                    try {
                        File from = new File(Uri.parse(filepath).getPath());
                        // The target keeps the directory by cutting the file name off the end of
                        // the path. Example: "/sdcard/dl/clip.mp4" with "new" entered becomes
                        // "/sdcard/dl/new.mp4".
                        File to = new File(Uri.parse(filepath.substring(0, filepath.length() - split.length())+input.getText().toString()+"."+extension).getPath());
                        //if rename success then
                        if(from.renameTo(to)){
                            // Gallery entries change only after renameTo reports success: the old
                            // path is removed and the new one scanned before the host is told.
                            AppHelper.removeFromGallery(from,getActivity());
                            AppHelper.scanFile(to,getActivity());
                            mListener.renameFromDialog();
                            Toast.makeText(getActivity(),"Renamed Successful.",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(),"There is a problem to rename your file. please try again!",Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        Toast.makeText(getActivity(),"There is a problem to rename your file. please try again!",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(),"Sorry we aren't able to rename your file.",Toast.LENGTH_LONG).show();
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        return alert.create();
    }
}
