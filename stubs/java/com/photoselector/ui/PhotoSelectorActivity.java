// Stand-in for the photo selector's picker screen: the media store's images in a grid, up to KEY_MAX checked,
// returned as the Serializable "photos" list of PhotoModel.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;

public class PhotoSelectorActivity extends Activity {

    public static final String KEY_MAX = "max";

    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> checked = new ArrayList<>();
    private int max;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(KEY_MAX, 1);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }

        final int side = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(PhotoSelectorActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
                    ImageView image = new ImageView(PhotoSelectorActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(side, side));
                    CheckBox box = new CheckBox(PhotoSelectorActivity.this);
                    box.setClickable(false);
                    box.setFocusable(false);
                    cell.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                }
                Glide.with(PhotoSelectorActivity.this).load(new File(paths.get(position))).into((ImageView) cell.getChildAt(0));
                ((CheckBox) cell.getChildAt(1)).setChecked(checked.contains(paths.get(position)));
                return cell;
            }
        };

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(paths.get(position)));

        done = new Button(this);
        done.setOnClickListener(v -> {
            ArrayList<PhotoModel> photos = new ArrayList<>();
            for (String path : checked) {
                PhotoModel photo = new PhotoModel();
                photo.setOriginalPath(path);
                photos.add(photo);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", photos);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finish();
        });
        updateDone();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void toggle(String path) {
        if (checked.contains(path)) {
            checked.remove(path);
        } else if (checked.size() >= max) {
            Toast.makeText(this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
            return;
        } else {
            checked.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        done.setText("完成(" + checked.size() + "/" + max + ")");
    }
}
