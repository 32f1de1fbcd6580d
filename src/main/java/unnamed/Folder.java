/*
 * Pairs a folder name with the image paths it holds. Gson maps them from imagepath and strfolder,
 * and the setters let code build folders directly.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class Folder {
   @SerializedName("imagepath")
   ArrayList<String> imagePaths;
   @SerializedName("strfolder")
   String folderName;



   public final ArrayList<String> getImagePaths() {
      return this.imagePaths;
   }

   public final void setImagePaths(ArrayList<String> imagePaths) {
      this.imagePaths = imagePaths;
   }

   public final String getFolderName() {
      return this.folderName;
   }

   public final void setFolderName(String folderName) {
      this.folderName = folderName;
   }
}
