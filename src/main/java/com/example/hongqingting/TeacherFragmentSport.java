/*
 * Lists the teacher modules stored in the local database and opens a module's address in
 * H5Activity when tapped. Each list entry is a raw row whose text before the first comma is the
 * module id. Name, icon and address are looked up by that id each time a row is drawn or clicked.
 * loadMokuai rereads the rows; it is called on create, on resume and by the download task, so it
 * must cope with being called before the view exists.
 */
package com.example.hongqingting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师首页：列出服务器下发的功能模块，点击后在 H5Activity 中打开模块地址
 */
public class TeacherFragmentSport extends Fragment {
    View view;
    ListView listView;
    // 每项为 "id,modulename"（DatabaseHelper.serachMokuai）
    List<String> mokuaiList = new ArrayList<String>();
    MokuaiAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_teacher_sport, null);
        listView = (ListView) view.findViewById(R.id.teacher_sport_list);
        adapter = new MokuaiAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the id part is used, so "12,Run" gives "12"; the address comes from the
                // database, not from the row text.
                String mokuaiid = mokuaiList.get(position).split(",")[0];
                String url = MainActivity.db.serachMokuaiforip(mokuaiid);
                Intent intent = new Intent(getActivity(), H5Activity.class);
                intent.putExtra("name", url);
                startActivity(intent);
            }
        });
        loadMokuai();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 模块在 Pedometer.onResume 中下载（下载完成后 HttpAutoDowMokuai 也会调用 loadMokuai），回到本页时重新读取
        loadMokuai();
    }

    public void loadMokuai() {
        // Before onCreateView there is no adapter, so a call from the download task is ignored;
        // onCreateView loads the list itself.
        if (adapter == null) {
            return;
        }
        // Clearing and refilling the same list keeps the adapter's reference valid, so
        // notifyDataSetChanged redraws the new rows.
        mokuaiList.clear();
        mokuaiList.addAll(MainActivity.db.serachMokuai());
        adapter.notifyDataSetChanged();
    }

    class MokuaiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mokuaiList.size();
        }

        @Override
        public Object getItem(int position) {
            return mokuaiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is offered for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_sport, parent, false);
            }
            String mokuaiid = mokuaiList.get(position).split(",")[0];
            ImageView icon = (ImageView) convertView.findViewById(R.id.mokuai_icon);
            TextView name = (TextView) convertView.findViewById(R.id.mokuai_name);
            name.setText(MainActivity.db.serachMokuaiforName(mokuaiid));
            // A missing icon, an empty byte array or bytes that do not decode all leave a null
            // bitmap. That null clears any image left over from a recycled row.
            byte[] image = MainActivity.db.serachMokuaiforImage(mokuaiid);
            Bitmap bitmap = null;
            if (image != null) {
                bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            }
            icon.setImageBitmap(bitmap);
            return convertView;
        }
    }
}
