/*
 * Shows search results by hosting a BrowseFragment in SEARCH mode. The starting query comes from
 * the intent extras, becomes the toolbar title and is passed on as the fragment arguments.
 * Submitting a query in the toolbar SearchView swaps in a fresh fragment for the new query, and
 * tapping the toolbar opens the search field.
 */
package com.obmefen.free.video.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obmefen.free.video.R;

import unnamed.BrowseFragment;

public class SearchActivity extends AppCompatActivity
{
	private SearchView searchView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// searchView is assigned in onCreateOptionsMenu.
				searchView.setIconified(false);
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		// Intent extras are required here; the query is optional and only sets the title.
		if (bundle.getString("search_query") != null)
		{
			getSupportActionBar().setTitle(bundle.getString("search_query"));
		}
		
		// The incoming extras are reused as the fragment arguments, so the query travels with the
		// added browse type.
		bundle.putSerializable("fragment_type", BrowseFragment.BrowseType.SEARCH);
		BrowseFragment browseFragment = new BrowseFragment();
		browseFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.search_fragment, browseFragment).commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.search, menu);
		
		searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		// Pre-fills the field with the current title, which is the active query when one was
		// given.
		searchView.setQuery(getSupportActionBar().getTitle(), false);
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// Collapsing the view clears its text, so the query is set again after the
				// collapse.
				searchView.onActionViewCollapsed();
				getSupportActionBar().setTitle(query);
				searchView.setQuery(query, false);
				
				Bundle bundle = new Bundle();
				bundle.putString("search_query", query);
				bundle.putSerializable("fragment_type", BrowseFragment.BrowseType.SEARCH);
				BrowseFragment browseFragment = new BrowseFragment();
				browseFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.search_fragment, browseFragment).commit();
				
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Returning false leaves typing to the default handling; results refresh only on
				// submit.
				return false;
			}
		});
		
		return true;
	}
}
