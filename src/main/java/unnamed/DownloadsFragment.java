/*
 * Shows downloaded videos in a grid backed by a LocalVideoAdapter. The grid has one column in
 * portrait and two in landscape. The adapter is created once per fragment instance and attached
 * again whenever the view is rebuilt.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmefen.free.video.R;

public class DownloadsFragment extends Fragment {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LocalVideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloads, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        // Keeping the adapter across view recreation keeps the already-built list.
        if (adapter == null)
            adapter = new LocalVideoAdapter(getActivity());

        layoutManager = new GridLayoutManager(getActivity(), getSpanCount(getActivity()));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Depends on onCreateView having run, because layoutManager is only assigned there.
        layoutManager.setSpanCount(getSpanCount(getActivity()));
    }

    private int getSpanCount(Context ctx) {
        // Gives two columns in landscape and one in any other orientation.
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }
}
