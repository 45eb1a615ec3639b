/*
 * Shows one item from a live search. The action bar title comes from the "title_extra" extra and
 * the heading from "name_extra", and the item's fields come from the "fields_extra" parcelable
 * list, rendered by LiveSearchElementAdapter. The action bar carries a search box wired to
 * SearchResultsActivity and an up button that goes back.
 */
package com.garlenor.threeclicks.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.adapter.LiveSearchElementAdapter;

public class LiveSearchElementActivity extends ThreeClicksBaseActivityWithActionBar {

	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private TextView mNameTextView;
	private LiveSearchElementAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_search_element);
		Intent intent = getIntent();

		ActionBar ab = getSupportActionBar();
		ab.setTitle(intent.getStringExtra("title_extra"));
		ab.setDisplayHomeAsUpEnabled(true);

		mNameTextView = (TextView) findViewById(R.id.list_element_name_txt_view);

		mRecyclerView = (RecyclerView) findViewById(R.id.list_element_recycler_view);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// The adapter receives the parcelled field list as it arrives, with this activity as
		// context; the list is not filtered here.
		mAdapter = new LiveSearchElementAdapter(intent.getParcelableArrayListExtra("fields_extra"), this);
		mRecyclerView.setAdapter(mAdapter);

		mNameTextView.setText(intent.getStringExtra("name_extra"));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.live_search_element_activity_menu, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		// The action view's inner text field is looked up by its AppCompat id so its text and hint
		// can be recoloured white.
		EditText searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
		searchEditText.setHintTextColor(Color.WHITE);
		searchEditText.setTextColor(Color.WHITE);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Searchable info is taken from SearchResultsActivity, so submitted queries are delivered
		// there.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getApplicationContext(), SearchResultsActivity.class)));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false from both callbacks leaves the SearchView's default handling in
				// place, including launching the search intent on submit.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final int item_id = item.getItemId();

		// Only the up arrow is handled, though every item still returns true.
		switch (item_id) {
			case android.R.id.home:
				onBackPressed();
				break;
		}

		return true;
	}

}
