/*
 * Extends the platform media controller with an "HD" label pinned to its top-right corner. The
 * field quality holds 1 for normal and 2 for HD. Each tap flips it, updates the label's background
 * and passes the new value to setQuality.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.obmefen.free.video.R;

public class HdMediaController extends MediaController {

    private int quality = 1;


    public HdMediaController(Context context) {
        super(context);
    }


    @Override
    public void setAnchorView(View view) {

        // The super call comes first because MediaController rebuilds its child views here, and a
        // bar added before it would be cleared.
        super.setAnchorView(view);

        // Density converts dp to pixels: at density 2.0 the 5 dp padding becomes 10 px and the 15
        // dp top margin becomes 30 px.
        float scale = view.getContext().getResources().getDisplayMetrics().density;

        LinearLayout topBar = new LinearLayout(view.getContext());
        topBar.setOrientation(LinearLayout.HORIZONTAL);


        TextView hdView = new TextView(view.getContext());
        // mark the HD button when HD quality is active
        if(quality==2){
            hdView.setBackgroundResource(R.drawable.button_hd_enabled);
        }
        hdView.setText("HD");
        hdView.setTextSize(18);
        hdView.setPadding((int) (5 * scale),0,(int) (5 * scale),0);
        hdView.setTextColor(android.support.v4.content.ContextCompat.getColor(view.getContext(),R.color.colorWhite));
        hdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(quality==1){
                    quality = 2;
                }else{
                    quality = 1;
                }
                // the label is marked while HD quality is active
                v.setBackgroundResource(quality == 2 ? R.drawable.button_hd_enabled : 0);
                setQuality(quality);
            }
        });
        topBar.addView(hdView);


        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.RIGHT;
        layout.topMargin = (int) (15 * scale);
        layout.rightMargin = (int) (5 * scale);

        addView(topBar, layout);

    }


    public void setQuality(int quality){

    }


}
