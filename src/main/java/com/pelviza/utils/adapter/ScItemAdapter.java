/*
 * Shows a list of question beans as rows, inflating a new row on every getView call without
 * reusing convertView. Each row shows the title, collection count, praise count and release date.
 */
package com.pelviza.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.R;
import com.pelviza.util.bean.ScitemBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class ScItemAdapter extends BaseAdapter {
  
  List<ScitemBean> list;
  Context context;
  public ScItemAdapter(Context context,List<ScitemBean> list) {
    this.list=list;
    this.context=context;
  }

  

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so it follows the row's place rather than the bean.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // With a null parent, the row root's layout parameters are not applied for this list.
    View view =  LayoutInflater.from(context).inflate(R.layout.daily_question_item, null);
    TextView text_content=(TextView) view.findViewById(R.id.text_content);
    TextView shoucang =(TextView) view.findViewById(R.id.shoucang);
    TextView dianzan =(TextView) view.findViewById(R.id.dianzan);
    ImageView weiduView = (ImageView) view.findViewById(R.id.weidu);
    TextView text_time = (TextView) view.findViewById(R.id.text_time);
    ScitemBean bean = list.get(position);
    text_content.setText(bean.getQuestionTitle());
    // Appending "" turns the number into text; an int passed to setText would be read as a string
    // resource id.
    shoucang.setText(bean.getCollectionNum()+"");
    dianzan.setText(bean.getPraiseNum()+"");
    SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");//注意月份是MM 
    // The release time must be a numeric string of epoch milliseconds, otherwise Long.valueOf
    // throws NumberFormatException.
    String date = sdf.format(Long.valueOf(bean.getReleaseTime()));
    text_time.setText(date);
    
    
    return view;
  }

}
