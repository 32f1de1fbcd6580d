/*
 * Serves a fixed list of fragments to a pager. The page count is the list size, and each position
 * returns the fragment at that index, so no fragments are created here.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public final class ItemListAdapter extends FragmentPagerAdapter {
   private List<Fragment> items;


   public ItemListAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
      super(fragmentManager);
      this.items = fragments;
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   public final Fragment getItem(int position) {
      return this.items.get(position);
   }
}
