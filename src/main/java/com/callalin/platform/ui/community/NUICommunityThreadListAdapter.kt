/*
 * Shows the current page of community threads in a RecyclerView. The adapter keeps no list of its
 * own: its row count and each row's thread come from the shared view model on every query. Each
 * row binds one thread and sends taps back to the view model's thread listener.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.databinding.NuiCommunityThreadItemType4LightBinding

class NUICommunityThreadListAdapter(private val context: Context, private val viewModel: NUICommunityHomeType4ViewModel) :
    RecyclerView.Adapter<NUICommunityThreadListAdapter.NUIThreadItemViewHolder>() {

    inner class NUIThreadItemViewHolder(private val binding: NuiCommunityThreadItemType4LightBinding,
                                        private val viewModel: NUICommunityHomeType4ViewModel) :
        RecyclerView.ViewHolder(binding.root){
        init {
            binding.root.setOnClickListener {
                // The thread is read from the binding at click time, so a recycled holder reports
                // the thread it shows now; before the first bind a tap does nothing.
                binding.thread?.let {
                    viewModel.onThreadClick(it)
                }
            }
        }

        fun bind(thread: NUICommunityThread) {
            binding.thread = thread
            // Rows from the place3 list show the thread's board title in the author slot, and
            // sub-board rows show the user's nickname.
            var threadAuthor: String? = if(viewModel.subBoardThreads.isEmpty()) thread.boardTitle else thread.user?.nickname
            binding.threadAuthor = threadAuthor
            // The bindings are applied at once, so a reused row does not briefly show the previous
            // thread.
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NUIThreadItemViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val binding = NuiCommunityThreadItemType4LightBinding.inflate(inflater, parent, false)
        return NUIThreadItemViewHolder(binding, viewModel)
    }

    override fun onBindViewHolder(holder: NUIThreadItemViewHolder, position: Int) {
        // position counts from the top of the page; getThread adds the page offset for place3
        // threads.
        val thread = viewModel.getThread(position)
        holder.bind(thread)
    }

    override fun getItemCount(): Int {
        return viewModel.getCurrentPageThreadSize()
    }

}
