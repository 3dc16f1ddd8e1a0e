/*
 * Shows a list of messages in a RecyclerView. Each row is a MessageItemView that inflates
 * message_list_item and keeps its timestamp and message text views. Binding formats the timestamp
 * with a default SimpleDateFormat, and refresh swaps in a new list and redraws every row.
 */
package br.com.syvinix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.model.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * The constructor stores the given list as it is. refresh replaces it, and turns null into an
     * empty list.
     */
    private List<Message> mensagens;

    public MessageAdapter(List<Message> mensagens) {
        this.mensagens = mensagens;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, and every row view is built in code.
        MessageItemView messageItemView = new MessageItemView(parent.getContext());

        return new ViewHolder(messageItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message message = mensagens.get(position);

        // When the timestamp is null the text is cleared, so a recycled view never keeps the time
        // from an earlier message.
        if (message.getTimestamp() != null) {
            // getTimestamp is read as milliseconds since the epoch. The format object is made for
            // each bind and uses the default pattern and locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            holder.messageItemView.timestampTextView.setText(dateFormat.format(new Date(message.getTimestamp())));
        } else {
            holder.messageItemView.timestampTextView.setText("");
        }
        holder.messageItemView.messageTextView.setText(message.getMessage());
    }

    @Override
    public int getItemCount() {
        return mensagens.size();
    }

    public void refresh(List<Message> mensagens) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.mensagens = mensagens != null ? mensagens : new ArrayList<Message>(0);

        // A full data change redraws every row with no item animations.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public MessageItemView messageItemView;

        public ViewHolder(MessageItemView messageItemView) {
            super(messageItemView);

            this.messageItemView = messageItemView;
        }
    }

    /**
     * This is a non-static inner class, so each row view holds a reference to the adapter that
     * made it.
     */
    private class MessageItemView extends FrameLayout {
        private LayoutInflater inflater;
        public TextView timestampTextView;
        public TextView messageTextView;

        public MessageItemView(Context context) {
            super(context);

            setLayoutParams(
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // attachToRoot is true, so the views in the layout become children of this FrameLayout
            // and findViewById on it can find them.
            inflater.inflate(R.layout.message_list_item, this, true);

            timestampTextView = (TextView)findViewById(R.id.timestampTextView);
            messageTextView = (TextView)findViewById(R.id.messageTextView);
        }
    }
}
