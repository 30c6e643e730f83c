/*
 * Puts the same bottom gap under every row, converted once from dp to pixels in the constructor.
 */
package serverlist;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given number of dp below each row of the server list.
 */
public class ServerItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacePx;

    public ServerItemDecoration(Context context, int spaceDp) {
        // The dp value is multiplied by the screen density and rounded: 5 dp at density 2.75 is
        // 13.75, which becomes 14 px.
        spacePx = Math.round(spaceDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row gets the same gap, the last row included, and the left, top and right offsets
        // stay zero.
        outRect.set(0, 0, 0, spacePx);
    }
}
