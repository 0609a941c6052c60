/*
 * Binds a list of run records to RecyclerView rows, showing start time, distance, duration and an
 * upload status whose text and colour come from a status code. onCreateViewHolder inflates each
 * row. onBindViewHolder formats the record at that position with stampToDate and HourMinSec. It
 * also attaches a tap handler that passes the record's start and end times to the listener
 * registered through setOnItemClickListener. replaceAll swaps in a new list and redraws every row.
 */
package com.example.hongqingting.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hongqingting.R;
import com.example.hongqingting.bean.RunDataItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * RecyclerView的适配器，显示跑步记录条目的内容，并按上传状态设置显示的颜色

 */

public class SimpAdapter extends RecyclerView.Adapter<MyViewHolder> {


    /**
     * Must be registered before any row is tapped, since the tap handler calls it directly.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Held by reference, not copied, so changes made to the caller's list appear only after a
     * notify call or replaceAll.
     */
    private List<RunDataItem> mdataItems;
    private Context mcontext;
    private LayoutInflater layoutInflater;


    public SimpAdapter(Context context, List<RunDataItem> mList) {
        this.mcontext = context;
        this.mdataItems = mList;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Rebinds every visible row at once, with no per-item change animation.
     */
    public void replaceAll(List<RunDataItem> mdataItems) {
        this.mdataItems = mdataItems;
        notifyDataSetChanged();//告知所有的条目内容需要更新
    }


    /**
     * 创建ViewHolder，加载条目布局R.layout.runlist
     * 传入parent但不附加到parent，这样布局文件的根布局参数才有效
     * 数据在onBindViewHolder里进行绑定
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//viewtype:整数类型
        View v = layoutInflater.inflate(R.layout.runlist,parent,false);
        final MyViewHolder holder = new MyViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



        return holder;
    }

    /**
     * 绑定数据到View
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        // Begintime is read as seconds since the epoch; a non-numeric value makes stampToDate
        // throw NumberFormatException.
        String begintime = stampToDate(mdataItems.get(pos).getBegintime());



        String time = mdataItems.get(pos).getTime();

        // Attached again on every bind, replacing the previous handler, so a recycled row reports
        // the record it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String endtime = mdataItems.get(pos).getEndtime();
                String startTime = mdataItems.get(pos).getBegintime();
                mOnItemClickListener.onClick(startTime,endtime);//把该条记录的起止时间交给点击回调
            }
        });
        String totalTime = HourMinSec(time);//把秒数转化为时分秒
        String status= mdataItems.get(pos).getStatus();
        holder.time.setText(begintime);
        holder.distance.setText(mdataItems.get(pos).getDistance());
        holder.total_time.setText(totalTime);//对以上三行数据做修改就可以改变显示的内容了
        //不同的显示状态
        int color=0;
        // Codes "0" to "4" map to a label and colour; any other code keeps its raw text and leaves
        // color at 0, which Android draws as fully transparent. A null status throws
        // NullPointerException in the switch.
        switch (status) {
            case "0":
                status = "未上传";
                color=Color.RED;
                break;
            case "1":
                status = "已上传";
                color=Color.GREEN;
                break;
            case "2":
                status = "已上传:\n路程未达标";
                color=Color.GRAY;
                break;
            case "3":
                status = "已上传:\n速度过快";
                color=Color.GRAY;
                break;
            case "4":
                status = "已上传:\n速度过慢";
                color=Color.GRAY;
                break;
        }
        holder.status.setText(status);
            holder.status.setTextColor(color);
    }


    @Override
    public int getItemCount() {
        return mdataItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    /**
     * Multiplies by 1000 because Date expects milliseconds; the result uses the device's default
     * time zone, and a new formatter is made on each call.
     */
    public static String stampToDate(String timestamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long seconds = Long.parseLong(timestamp);
        Date date = new Date(seconds * 1000);
        return simpleDateFormat.format(date);
    }

    /**
     * Drops any fractional part before parsing, then pads each field to two digits. Example:
     * "3725.6" becomes 3725, giving 3725/3600 = 1 hour, 125/60 = 2 minutes and 125%60 = 5 seconds,
     * so "01:02:05". Hours are not wrapped, so 360000 seconds gives "100:00:00".
     */
    public static String HourMinSec(String time) {
        int seconds = Integer.parseInt(time.contains(".") ? time.substring(0,time.indexOf(".")) : time);
        StringBuffer sb = new StringBuffer();
        sb.append(seconds/3600 < 10 ? "0"+seconds/3600+":" : seconds/3600+":");
        sb.append((seconds%3600)/60 < 10 ? "0"+(seconds%3600)/60+":" : (seconds%3600)/60+":");
        sb.append((seconds%3600)%60 < 10 ? "0"+(seconds%3600)%60 : (seconds%3600)%60+"");
        return sb.toString();

    }

    public interface OnItemClickListener {
        void onClick(String begin,String end);
    }


}
