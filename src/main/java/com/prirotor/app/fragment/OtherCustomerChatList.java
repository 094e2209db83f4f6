/*
 * Lists the public chat threads from ChatSDK, newest activity first. Each row shows the thread's
 * name, last message, time and unread count, and tapping a row opens that thread's chat screen.
 * The fragment and ChatListAdapter share the rooms list. Every place that builds an adapter
 * (onCreateView, pull-to-refresh and onResume) first reloads rooms from ChatSDK, and the adapter's
 * constructor then sorts that list in place.
 */
package com.prirotor.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.chatsdk.core.interfaces.ThreadType;
import co.chatsdk.core.session.ChatSDK;

import com.prirotor.app.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OtherCustomerChatList extends BaseFragmentForOther {
    private static final String TAG = OtherCustomerChatList.class.getSimpleName();
    /**
     * The threads the adapter shows; the list is replaced on each reload and sorted by every new
     * ChatListAdapter.
     */
    private List<co.chatsdk.core.dao.Thread> rooms;
    private RecyclerView mChatList;
    private SwipeRefreshLayout mChatRefresh;

    @Override
    protected String onCreatePageTitle() {
        return getString(R.string.other_service_chat_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feagment_customer_chat_list, container, false);
        mChatList = v.findViewById(R.id.chat_list);
        mChatList.setHasFixedSize(true);
        mChatList.setLayoutManager(new LinearLayoutManager(getContext()));
        rooms = ChatSDK.thread().getThreads(ThreadType.Public);
        mChatRefresh = v.findViewById(R.id.chat_refresh);
        mChatRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is turned off at once, because the reload below returns
                // its list directly.
                mChatRefresh.setRefreshing(false);
                rooms = ChatSDK.thread().getThreads(ThreadType.Public);
                mChatList.setAdapter(new ChatListAdapter());
            }
        });
        ChatListAdapter adapter = new ChatListAdapter();
        mChatList.setAdapter(adapter);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        // onResume comes after onCreateView, so mChatList already exists; on first display the
        // list is therefore loaded and sorted twice.
        super.onResume();
        rooms = ChatSDK.thread().getThreads(ThreadType.Public);
        mChatList.setAdapter(new ChatListAdapter());
    }

    class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListViewHolder> {
        /**
         * Sorts the shared rooms list in place, so building an adapter also reorders the
         * fragment's own list.
         */
        ChatListAdapter() {
            //由新到舊排序
            Collections.sort(rooms, new Comparator<co.chatsdk.core.dao.Thread>() {
                @Override
                public int compare(co.chatsdk.core.dao.Thread leftChat, co.chatsdk.core.dao.Thread rightChat) {
                    // The later time comes first: a thread last active at 10:05 sorts before one
                    // at 09:00. When either thread has no last-message date, the pair compares as
                    // equal.
                    if (leftChat.getLastMessageAddedDate() != null && rightChat.getLastMessageAddedDate() != null)
                        return Long.compare(rightChat.getLastMessageAddedDate().getTime(), leftChat.getLastMessageAddedDate().getTime());
                    else
                        return 0;
                }
            });
        }

        @NonNull
        @Override
        public ChatListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.recycleviewrow_customer_chat, parent, false);
            return new ChatListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ChatListViewHolder holder, final int position) {
            // Each bind sets a new listener that opens the chat for the thread at this position,
            // using its entity id.
            holder.mChatListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatSDK.ui().startChatActivityForID(getContext(), rooms.get(position).getEntityID());
                }
            });
            // Counts above 99 show 99+, so 150 shows 99+ and 5 shows 5. A count of zero hides the
            // badge with INVISIBLE, which keeps its space in the row.
            int num = rooms.get(position).getUnreadMessagesCount();
            if (num > 0) {
                holder.mChatUnreadCount.setVisibility(View.VISIBLE);
                if (num > 99) {
                    holder.mChatUnreadCount.setText("99+");
                } else {
                    holder.mChatUnreadCount.setText(String.valueOf(num));

                }
            } else {
                holder.mChatUnreadCount.setVisibility(View.INVISIBLE);
            }
            holder.mChatName.setText(rooms.get(position).getName());
            // A thread without a last message shows empty text, and a last message with empty text
            // shows a fixed placeholder line instead.
            if (rooms.get(position).getLastMessage() == null) {
                holder.mChatLsatMessage.setText("");
            } else {
                String last_message = rooms.get(position).getLastMessage().getText();
                if (last_message.equals("")) {
                    holder.mChatLsatMessage.setText("對方新增了圖片");
                } else {
                    holder.mChatLsatMessage.setText(last_message);
                }
            }
            Date latest_date = rooms.get(position).getLastMessageAddedDate();
            if (latest_date == null) {
                holder.mChatLastMessageTime.setText("");
            } else {
                // hh is the 12-hour clock and the pattern has no am/pm marker, so a message at
                // 14:05 on 7 March shows as 03/07 02:05.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd hh:mm");
                holder.mChatLastMessageTime.setText(simpleDateFormat.format(latest_date));
            }
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's rooms field directly, so the attached adapter sees any reload;
            // the fragment pairs each reload with a new, sorting adapter.
            return rooms.size();
        }

        /**
         * Looks up the row's views once, so onBindViewHolder can reuse them.
         */
        class ChatListViewHolder extends RecyclerView.ViewHolder {

            TextView mChatName, mChatLsatMessage, mChatLastMessageTime, mChatUnreadCount;
            ConstraintLayout mChatListItem;

            ChatListViewHolder(View v) {
                super(v);
                mChatName = v.findViewById(R.id.chat_name);
                mChatLsatMessage = v.findViewById(R.id.chat_last_message);
                mChatLastMessageTime = v.findViewById(R.id.chat_last_message_time);
                mChatUnreadCount = v.findViewById(R.id.char_unread_count);
                mChatListItem = v.findViewById(R.id.chat_list_item);
            }
        }
    }
}
