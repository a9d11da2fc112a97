/*
 * RecyclerView adapter that lists reported general issues: date, message, delay time, response and
 * status. Each bound row sets its status background from the status text. setItems is
 * package-private, so only code in this package can supply the list, and it must be set before the
 * first getItemCount call.
 */
package com.lormelia.prontorider.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.R;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.model.GeneralIssue;

import java.util.ArrayList;

public class GeneralIssuesAdapter extends RecyclerView.Adapter<GeneralIssuesAdapter.GeneralIssueViewHolder>
{
    /**
     * Held by reference. setItems does not notify the adapter of changes.
     */
    private ArrayList<GeneralIssue> items;

    @Override
    public GeneralIssueViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext())
                               .inflate(R.layout.layout_generalissues, viewGroup, false);
        GeneralIssuesAdapter.GeneralIssueViewHolder vh = new GeneralIssuesAdapter.GeneralIssueViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(GeneralIssueViewHolder viewHolder, int i)
    {
        GeneralIssue item = items.get(i);
        // The date passes through AppState.formatDateOnly before display, and the other four
        // fields are shown as given.
        viewHolder.repDate.setText(AppState.formatDateOnly(item.getDateTime()));
        viewHolder.repMessage.setText(item.getMessage());
        viewHolder.repDelayTime.setText(item.getDelayTime());
        viewHolder.response.setText(item.getResponse());
        viewHolder.status.setText(item.getStatus());

        // The comparison is exact and case-sensitive. Only "Rejected" gets a red background, and
        // every other status, "rejected" included, gets green. Both colours are set on every bind,
        // so recycled rows take the colour of their current item.
        boolean isRejected = item.getStatus().equals("Rejected");
        viewHolder.status.setBackgroundColor(isRejected ? Color.RED : Color.GREEN);
    }

    /**
     * No notifyDataSetChanged here, so a replaced list shows only after the caller notifies the
     * adapter.
     */
    void setItems(ArrayList<GeneralIssue> items)
    {
        this.items = items;
    }

    /**
     * Holds the five text views found once when the row layout is inflated.
     */
    static class GeneralIssueViewHolder extends RecyclerView.ViewHolder
    {

        final TextView repDate;
        final TextView repMessage;
        final TextView repDelayTime;
        final TextView response;
        final TextView status;

        GeneralIssueViewHolder(View view)
        {
            super(view);
            repDate = (TextView) view.findViewById(R.id.general_repdate);
            repMessage = (TextView) view.findViewById(R.id.general_repmsg);
            repDelayTime = (TextView) view.findViewById(R.id.general_repdelaytime);
            response = (TextView) view.findViewById(R.id.response);
            status = (TextView) view.findViewById(R.id.status);
        }
    }
}
