/*
 * Binds one grid cell per image path of a single folder. It sizes the frame, photo and badge from
 * the screen width and Constants ratios, loads the photo with Glide, and shows the badge when the
 * path is in the selected list. Cells reuse views through an ImageItemHolder tag, and folderIndex
 * must be a valid index into the list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dalvonor.makemyvideostatus.Constants;
import com.dalvonor.makemyvideostatus.R;

import java.util.ArrayList;

/**
 * Shows the images of the one folder picked by folderIndex, and marks any whose path is in
 * Constants.selectedPhotos.
 */
public final class FolderImageAdapter extends ArrayAdapter<Folder> {
   private ArrayList<Folder> folders = new ArrayList<>();
   private int folderIndex;
   private Context context;


   public FolderImageAdapter(Context context, ArrayList<Folder> datas, int folder_index) {
      super(context, R.layout.row_folder_image, datas);
      this.folders = datas;
      this.context = context;
      this.folderIndex = folder_index;
   }


   @Override
   public final int getCount() {
      // Returns 0 for a null or empty list, and otherwise the chosen folder's image count; for
      // example, 8 paths give 8 cells.
      return folders == null ? 0 : (folders.size() == 0 ? 0 : (folders.get(folderIndex).getImagePaths().size()));
   }

   @Override
   public final int getViewTypeCount() {
      // One type per image, so each position from getItemViewType has its own type; 1 is the floor
      // for a folder with no images.
      return (folders.get(folderIndex).getImagePaths().size()) > 0 ? (folders.get(
              folderIndex).getImagePaths().size()) : 1;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
		  ImageItemHolder imageItemHolder;
		     if (convertView == null) {
		        imageItemHolder = new ImageItemHolder();
		        convertView = LayoutInflater.from(this.getContext())
		                .inflate(R.layout.row_folder_image, parent, false);
		        imageItemHolder.photo = convertView.findViewById(R.id.iv_picture);
		        imageItemHolder.thumb = convertView.findViewById(R.id.iv_picture_frame);
		        imageItemHolder.selectedIcon = convertView.findViewById(R.id.iv_picture_selected);
		        convertView.setTag(imageItemHolder);
		     } else {
		        imageItemHolder = (ImageItemHolder) convertView.getTag();
		     }	
		     
		     // The screen width in pixels sets both square sizes below.
		     int width=context.getResources().getDisplayMetrics().widthPixels; 
		     
		     // The frame side is cardWidth scaled by width / maxWidth, and the integer math
		     // multiplies first. For example, cardWidth 300, maxWidth 1080 and a 720 px screen
		     // give 300*720/1080 = 200.
		     RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Constants.cardWidth * width / Constants.maxWidth, Constants.cardWidth * width / Constants.maxWidth);
		     layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		     layoutParams.setMargins(0, 5, 5, 5);
		     imageItemHolder.thumb.setLayoutParams(layoutParams);
		     
		     // The photo square uses rowHeight on the same scale; both sides are the same product.
		     RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(Constants.rowHeight * width / Constants.maxWidth, width * Constants.rowHeight / Constants.maxWidth);
		     rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		     rlp.setMargins(0, 5, 5, 5);
		     imageItemHolder.photo.setLayoutParams(rlp);
		     
		     // The badge shares the frame's params object, so it gets the same size, centring and
		     // margins.
		     imageItemHolder.selectedIcon.setLayoutParams(layoutParams);
		     
		     String imagePath = ((this.folders.get(folderIndex)).getImagePaths().get(position));
		     Glide.with(this.context).load(imagePath).into(imageItemHolder.photo);
		     boolean visible = false;

		     // Compares the path against every selected path by string equality, and keeps
		     // scanning after a match.
		     for(int i = 0; i < Constants.selectedPhotos.size(); ++i) {
		        if((Constants.selectedPhotos.get(i)).equals((this.folders
		                .get(folderIndex)).getImagePaths().get(position))) {
		           visible = true;
		        }
		     }

		     // Visibility is set in both branches because a recycled view may still show the
		     // previous cell's badge.
		     if(visible) {
		        imageItemHolder.selectedIcon.setVisibility(View.VISIBLE);
		     } else {
		        imageItemHolder.selectedIcon.setVisibility(View.GONE);
		     }

		     imageItemHolder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		     return convertView;
   }

   static final class ImageItemHolder {
      ImageView photo;
      ImageView thumb;
      ImageView selectedIcon;

      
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
