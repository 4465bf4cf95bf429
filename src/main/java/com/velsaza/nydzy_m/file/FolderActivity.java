/*
 * Lets the user browse external storage, tick files and upload them. The layout is built in code.
 * show lists a directory and restores the ticks from picked. onPick enters directories or toggles
 * files within limit(). The upload step wraps each picked path in an AlbumFile and hands the list,
 * together with the page arguments, to Upload or ImgFile_Upload.
 */
package com.velsaza.nydzy_m.file;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velsaza.nydzy_m.util.ImgFile_Upload;
import com.velsaza.nydzy_m.util.ToastUtil;
import com.velsaza.nydzy_m.util.Upload;
import com.yanzhenjie.album.AlbumFile;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择本地文件上传：进入目录、勾选文件，上传方式与相册选图相同。
 * extra jsonArray 为页面参数；pop3 为 1 时走 Upload（上传地址在参数里），否则走 ImgFile_Upload。
 */
public class FolderActivity extends Activity {

    private JSONArray args;
    /**
     * Decides both the pick limit and the upload class.
     */
    private boolean pop3;
    private File current;
    private final List<File> entries = new ArrayList<>();
    /**
     * Absolute paths are kept across directory changes, so files picked in different folders add
     * up to one upload.
     */
    private final ArrayList<String> picked = new ArrayList<>();
    private TextView pathView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            args = new JSONArray(getIntent().getStringExtra("jsonArray"));
        } catch (JSONException | NullPointerException e) {
            ToastUtil.showToast(this, "参数错误");
            finish();
            return;
        }
        pop3 = getIntent().getIntExtra("pop3", 0) == 1;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        layout.addView(pathView);
        LinearLayout buttons = new LinearLayout(this);
        Button up = new Button(this);
        up.setText("上一级");
        up.setOnClickListener(v -> {
            // At the filesystem root the parent is null, so the button does nothing.
            if (current.getParentFile() != null) {
                show(current.getParentFile());
            }
        });
        Button upload = new Button(this);
        upload.setText("上传");
        upload.setOnClickListener(v -> upload());
        buttons.addView(up);
        buttons.addView(upload);
        layout.addView(buttons);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener((parent, view, position, id) -> onPick(position));
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // Browsing starts at the external storage root.
        show(Environment.getExternalStorageDirectory());
    }

    /** 列出目录：子目录在前，不显示隐藏文件 */
    private void show(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            // Directories sort before files; within each group names sort case-insensitively. For
            // example, a folder "zeta" is listed before a file "Alpha.jpg".
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                // Entries whose names start with a dot are skipped.
                if (!f.getName().startsWith(".")) {
                    entries.add(f);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (File f : entries) {
            // A trailing "/" marks a directory in the list.
            names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < entries.size(); i++) {
            // A new adapter clears the checks, so they are restored from picked.
            listView.setItemChecked(i, picked.contains(entries.get(i).getAbsolutePath()));
        }
    }

    private void onPick(int position) {
        File f = entries.get(position);
        if (f.isDirectory()) {
            show(f);
            return;
        }
        String path = f.getAbsolutePath();
        // Tapping a picked file again unpicks it.
        if (picked.remove(path)) {
            listView.setItemChecked(position, false);
        } else if (picked.size() >= limit()) {
            // The list toggled the row itself, so the check has to be undone when the limit is
            // reached.
            listView.setItemChecked(position, false);
            ToastUtil.showToast(this, "最多选择" + limit() + "个文件");
        } else {
            picked.add(path);
            listView.setItemChecked(position, true);
        }
    }

    /** 可选数量：网页上传为参数 6；其余为 40 减去已上传数 */
    private int limit() {
        // An absent index reads as 0. For example, with pop3 off and 15 at index 2, 25 more files
        // can be picked; with pop3 on and index 6 missing, nothing can be picked.
        return pop3 ? args.optInt(6) : 40 - args.optInt(2);
    }

    private void upload() {
        if (picked.isEmpty()) {
            ToastUtil.showToast(this, "请选择文件");
            return;
        }
        ArrayList<AlbumFile> files = new ArrayList<>();
        // Files are uploaded in the order they were picked.
        for (String path : picked) {
            AlbumFile file = new AlbumFile();
            file.setPath(path);
            files.add(file);
        }
        if (pop3) {
            new Upload(this, "", args, files);
        } else {
            new ImgFile_Upload(this, "", args, files);
        }
    }
}
