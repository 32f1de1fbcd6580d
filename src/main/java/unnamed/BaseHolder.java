package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapters' common row holder; rows that show data override bind.
 */
public class BaseHolder extends RecyclerView.ViewHolder {
    public BaseHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position) {
    }
}
