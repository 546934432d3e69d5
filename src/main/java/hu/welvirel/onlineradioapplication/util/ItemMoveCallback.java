package hu.welvirel.onlineradioapplication.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.activity.fragment.RadioListAdapter;

/**
 * An extension of the ItemTouchHelper.Callback class which implements the ItemMove
 * functionality for any adapter that implements the ItemTouchHelperContract
 *
 * This ItemMoveCallback is responsible for alerting an Adapter who implements its listener
 * method(onRowMoved), passing in both the position that is currently selected and also
 * the position of where the item is being moved to
 * (start position -> drag to end position -> onRowClear )
 */


public class ItemMoveCallback extends ItemTouchHelper.Callback {

    /**
     * Only RadioListAdapter view holders are forwarded to this adapter.
     */
    private final ItemTouchHelperContract mAdapter;

    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);
        void onRowSelected(final RadioListAdapter.ViewHolder myViewHolder);
        void onRowClear(final RadioListAdapter.ViewHolder myViewHolder);

    }

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    /**
     * Vertical drag only; 0 swipe flags together with isItemViewSwipeEnabled false disable
     * swiping.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was applied, so the adapter must reorder
        // its data in onRowMoved.
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder source, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof RadioListAdapter.ViewHolder) {
                RadioListAdapter.ViewHolder myViewHolder = (RadioListAdapter.ViewHolder) viewHolder;
                mAdapter.onRowSelected(myViewHolder);
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
        // Super resets the view's drag state before the adapter restyles the released row.
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof RadioListAdapter.ViewHolder) {
            RadioListAdapter.ViewHolder myViewHolder = (RadioListAdapter.ViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);
        }
    }

}
