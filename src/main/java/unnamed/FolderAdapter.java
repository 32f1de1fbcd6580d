/*
 * Fills one list row per Folder with its name, its image count and a cover that Glide loads from
 * the first image path. getView inflates row_folder only for a new view, keeps the found child
 * views in a FolderItemHolder set as the view's tag, and reuses that holder when the view is
 * recycled. Each position reports its own view type.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.dalvonor.makemyvideostatus.R;
import com.dalvonor.makemyvideostatus.TextView_Bold;
import com.dalvonor.makemyvideostatus.TextView_Regular;

import java.util.ArrayList;

public final class FolderAdapter extends ArrayAdapter<Folder> {
   /**
    * The constructor replaces this with the same list it hands to ArrayAdapter, so counts and rows
    * both read from that list.
    */
   private ArrayList<Folder> mFolders = new ArrayList<>();
   /**
    * Reassigned on every getView call, so it only ever holds the holder of the row being bound.
    */
   private FolderItemHolder holder;
   private Context context;


   public FolderAdapter(Context context, ArrayList<Folder> folders) {
      super(context, R.layout.row_folder, folders);
      this.mFolders = folders;
      this.context = context;
   }

   @Override
   public final int getCount() {
      return this.mFolders.size();
   }

   @Override
   public final int getViewTypeCount() {
      // Returns 1 for an empty list because a list needs at least one view type. Otherwise it
      // gives one type per folder, matching getItemViewType returning the position.
      return this.mFolders.size() > 0 ? this.mFolders.size() : 1;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
         this.holder = new FolderItemHolder();
         convertView = LayoutInflater.from(this.getContext())
                 .inflate(R.layout.row_folder, parent, false);
         this.holder.nameText = convertView.findViewById(R.id.tv_folder_name);
         this.holder.countText = convertView.findViewById(R.id.tv_folder_count);
         this.holder.image = convertView.findViewById(R.id.iv_picture);
         this.holder.wrapper = convertView.findViewById(R.id.rl_folder_cover);
         this.holder.container = convertView.findViewById(R.id.ll_folder);
         convertView.setTag(this.holder);

      } else {
         this.holder = (FolderItemHolder) convertView.getTag();
      }

      this.holder.nameText.setText((this.mFolders.get(position)).getFolderName());
      // The count text and the cover load both call getImagePaths(), so each folder needs a
      // non-null list with at least one path for the cover's get(0).
      this.holder.countText.setText((String.valueOf(
              (this.mFolders.get(position)).getImagePaths().size())));
      // Load the folder's first image as its cover
      Glide.with(this.context).load("file:///" + ((this.mFolders
              .get(position)).getImagePaths().get(0))).into(this.holder.image);
      return convertView;
   }

   static final class FolderItemHolder {
	  LinearLayout container;
      TextView_Bold countText;
      RoundedImageView image;
      TextView_Regular nameText;
      RelativeLayout wrapper;

   }

   @Override
   public final long getItemId(int position) {
      return position;
   }

   @Override
   public final int getItemViewType(int position) {
      return position;
   }
}
