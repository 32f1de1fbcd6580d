/*
 * Drives paging for a RecyclerView. After each scroll event it checks whether the last item is on
 * screen, and calls onLoadMore if the subclass reports that it is neither loading nor on the last
 * page.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
   LinearLayoutManager layoutManager;

   public EndlessScrollListener(LinearLayoutManager layoutManager) {
      this.layoutManager = layoutManager;
   }

   @Override
   public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled( recyclerView, dx, dy);
      int visibleItemCount = layoutManager.getChildCount();
      int totalItemCount = layoutManager.getItemCount();
      int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
      // For example, 5 visible rows starting at position 15 of 20 items give 20 >= 20, so it
      // loads. A list of fewer than 10 items never loads more.
      if(!isLastPage() && !isLoading() && ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) && firstVisibleItemPosition >= 0 && totalItemCount >= 10) {
         onLoadMore();
      }

   }

   public abstract boolean isLastPage();

   public abstract boolean isLoading();

   protected abstract void onLoadMore();
}
