/*
 * Holds a grid section heading row and writes the heading text into its section_name TextView,
 * looked up once in the constructor.
 */
package com.branerix.android.commonui.menu.content;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.menu.R;

public class CUIMenuGridSectionViewHolder extends RecyclerView.ViewHolder {
    private final TextView mSectionName;

    public CUIMenuGridSectionViewHolder(View itemView) {
        super(itemView);
        mSectionName = itemView.findViewById(R.id.section_name);
    }

    public void setSectionName(String sectionName) {
        mSectionName.setText(sectionName);
    }
}
