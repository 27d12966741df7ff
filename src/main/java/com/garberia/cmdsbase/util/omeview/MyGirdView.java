/*
 * GridView that measures tall enough for every row, so it can sit inside a ScrollView without
 * shrinking to a single row.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGirdView extends GridView {  
    /**  
     * 针对ScrollView和GridView的冲突，以及在ScrollView中只能显示一行的GridView  
     */    
      
    public MyGirdView(Context context) {    
        super(context);    
    }    
    public MyGirdView(Context context, AttributeSet attrs) {    
        super(context, attrs);    
    }    
    public MyGirdView(Context context, AttributeSet attrs, int defStyle) {    
        super(context, attrs, defStyle);    
    }    
    @Override    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
        // 解决Gridview只显示一行    
      
       int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);    
  
         // The height spec is replaced with AT_MOST and a huge size; MAX_VALUE >> 2 keeps the size
         // within the 30 bits that MeasureSpec leaves beside its mode bits, so the grid reports
         // the full height of all rows. The width spec passes through unchanged.
         super.onMeasure(widthMeasureSpec, expandSpec);    
      
    }}
