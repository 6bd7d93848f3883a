// Stand-in for the directory picker library's directoryPicker activity (not served here).
// It lists the folders under external storage; a tap goes into a folder, Back goes up one,
// and the button returns the folder shown, as its absolute path, with RESULT_OK under the extra
// String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS). Leaving by Back at the top
// returns RESULT_CANCELED and no data. The callers' other extras (no new folder to create, read
// allowed, the request code) ask for nothing this picker does not already do, so it reads none.
package com.macao.directorypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class directoryPicker extends Activity {

    private File root;
    private File current;
    private final ArrayList<File> folders = new ArrayList<File>();
    private TextView pathView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        layout.addView(pathView);
        Button choose = new Button(this);
        choose.setText("Choose this folder");
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS), current.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(choose);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(folders.get(position));
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);

        root = Environment.getExternalStorageDirectory();
        showFolder(root);
    }

    private void showFolder(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        folders.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    folders.add(f);
                }
            }
        }
        Collections.sort(folders, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.clear();
        for (File f : folders) {
            adapter.add(f.getName());
        }
    }

    @Override
    public void onBackPressed() {
        if (!current.equals(root)) {
            showFolder(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
