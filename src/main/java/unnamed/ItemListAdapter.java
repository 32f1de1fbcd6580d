package unnamed;

import java.util.List;

/**
 * Serves items from the list it was given, so later changes to that list show here.
 */
public final class ItemListAdapter extends ki {
   private List<jy> items;


   public ItemListAdapter(ke fragmentManager, List<jy> fragments) {
      super(fragmentManager);
      this.items = fragments;
   }

   @Override
   public final int b() {
      return this.items.size();
   }

   @Override
   public final jy a(int position) {
      return this.items.get(position);
   }
}
