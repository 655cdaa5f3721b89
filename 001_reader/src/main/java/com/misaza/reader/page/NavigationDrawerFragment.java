/*
 * Drawer fragment showing one list whose content switches among the book's catalog, notes and
 * bookmarks. The catalog tree is flattened into catalogList when it arrives. Notes and bookmarks
 * are fetched in batches from ReaderService's book store each time their page is chosen. setPage
 * copies the chosen set into entries, which SideListAdapter draws. A click looks the entry up,
 * asks PageService to jump, closes the drawer and then tells the callbacks; setUp must run before
 * open, close or the show methods.
 */
package com.misaza.reader.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.data.AbstractTree;
import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressQueryParameter;
import com.misaza.reader.service.text.PageService;

import java.util.ArrayList;
import java.util.List;

/**
 * Side drawer of the reader. It has three pages in one list: the book's catalog, its notes and its
 * bookmarks. Choosing an entry turns to the page that holds it and closes the drawer.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Told the position of each entry the reader chooses in the drawer.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * position indexes the list as currently shown, so its meaning depends on which page was
		 * active.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	private enum SidePage {
		catalog, note, bookmark
	}

	/**
	 * Left and right padding of every line in dp, turned into pixels with the screen density in
	 * getView.
	 */
	private static final int PADDING_DP = 16;
	/**
	 * Extra left padding, in dp, for each catalog level below the top one.
	 */
	private static final int LEVEL_INDENT_DP = 20;

	/**
	 * Optional; while null, a click only navigates and closes the drawer.
	 */
	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private ListView mDrawerListView;
	/**
	 * Reads entries directly, so every change to entries must be followed by notifyDataSetChanged,
	 * as setPage does.
	 */
	private final SideListAdapter adapter = new SideListAdapter();

	/**
	 * The catalog entries in reading order, children right after their parent; the root itself is
	 * not an entry.
	 */
	private final List<Catalog> catalogList = new ArrayList<Catalog>();
	/**
	 * What the list shows: Catalog entries on the catalog page, Stress entries on the other two.
	 */
	private final List<Object> entries = new ArrayList<Object>();
	private SidePage currentPage = SidePage.catalog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AndroidAppService androidRes = new AndroidAppService(getActivity());
		// The layout and the list id are looked up by resource name through AndroidAppService.
		View view = inflater.inflate(androidRes.getLayoutResource("fragment_navigation_drawer"), container, false);
		mDrawerListView = (ListView) view.findViewById(androidRes.getIdResource("drawerList"));
		mDrawerListView.setAdapter(adapter);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				selectItem(position);
			}
		});
		return view;
	}

	/**
	 * fragmentId is the id of this fragment in the activity's layout; its view is the drawer that
	 * drawerLayout opens and closes.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Looks the view up in the activity, so the fragment must already be attached and in the
		// layout.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public void setmCallbacks(NavigationDrawerCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	public boolean isDrawerOpen() {
		// Stays false until setUp has supplied the drawer layout.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void close() {
		// Needs setUp first; mDrawerLayout is null until then.
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	private void open() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	/**
	 * Called for each newly opened book, before its catalog arrives: the list starts again empty,
	 * on the catalog page.
	 */
	public void initSideListView() {
		catalogList.clear();
		setPage(SidePage.catalog);
	}

	/**
	 * Takes the catalog tree of the book; the catalog page lists its entries with their levels.
	 */
	public void updateCatalog(Catalog catalog) {
		// Replaces the previous catalog. The visible list is rebuilt only on the catalog page;
		// another page picks up the new catalog at the next switch.
		catalogList.clear();
		addCatalog(catalog);
		if (currentPage == SidePage.catalog) {
			setPage(SidePage.catalog);
		}
	}

	/**
	 * Depth-first pre-order: a root holding A (with A1, A2) and B gives A, A1, A2, B. Every
	 * subtree is cast to Catalog.
	 */
	private void addCatalog(AbstractTree tree) {
		for (AbstractTree subtree : tree.subtrees()) {
			catalogList.add((Catalog) subtree);
			addCatalog(subtree);
		}
	}

	public void showCatalogPage() {
		setPage(SidePage.catalog);
		open();
	}

	public void showNotePage() {
		setPage(SidePage.note);
		open();
	}

	public void showBookmarkPage() {
		setPage(SidePage.bookmark);
		open();
	}

	/**
	 * Notes and bookmarks are read from the book store each time their page is shown, so the list
	 * holds the marks made since.
	 */
	private void setPage(SidePage page) {
		// Rebuilt on every call, so switching back to a page always shows the current data.
		currentPage = page;
		entries.clear();
		if (page == SidePage.catalog) {
			entries.addAll(catalogList);
		} else {
			entries.addAll(loadStresses(page == SidePage.note ? Stress.StressType.StressNote : Stress.StressType.BookMark));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * All the marks of one type that the reader made in the open book, read in batches of 20. No
	 * book open gives an empty list.
	 */
	private List<Stress> loadStresses(Stress.StressType stressType) {
		List<Stress> stresses = new ArrayList<Stress>();
		ReaderService readerService = ReaderService.Instance();
		BookEntity book = readerService.getCurrentBook();
		if (book == null) {
			return stresses;
		}
		StressQueryParameter parameter = new StressQueryParameter(readerService.readerSDKParameterInfo.userId,
				book.bookId, stressType, 20, 0);
		List<Stress> list;
		// parameter.next() is taken after each batch. The loop ends at the first empty result, so
		// it always makes one query past the last mark.
		while (!(list = readerService.bookStoreService.loadStresses(parameter)).isEmpty()) {
			stresses.addAll(list);
			parameter = parameter.next();
		}
		return stresses;
	}

	/**
	 * A catalog entry turns to the page where its chapter starts, a note or bookmark to the page
	 * where its text starts.
	 */
	private void selectItem(int position) {
		// Read at click time, so position maps into whichever page is showing.
		Object entry = entries.get(position);
		PageService pageService = PageService.Instance();
		if (entry instanceof Catalog) {
			// A catalog entry holds a paragraph number that PageService turns into a page index; a
			// mark jumps straight to its text start position.
			pageService.gotoPage(pageService.getPageIndexByPosition(((Catalog) entry).getParagraphNumber()));
		} else {
			pageService.gotoPosition(((Stress) entry).textStart);
		}
		close();
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	/**
	 * One line per entry: a catalog title indented by its level, or the marked text of a note or
	 * bookmark, followed by the note's comment.
	 */
	private final class SideListAdapter extends BaseAdapter {
		public int getCount() {
			return entries.size();
		}

		public Object getItem(int position) {
			return entries.get(position);
		}

		public long getItemId(int position) {
			// Ids are positions, so they change meaning when the page switches.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when given one. All rows come from simple_list_item_1, which
			// is why the TextView cast holds.
			TextView view = (TextView) convertView;
			if (view == null) {
				view = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			float density = parent.getResources().getDisplayMetrics().density;
			int indentDp = 0;
			Object entry = entries.get(position);
			if (entry instanceof Catalog) {
				Catalog catalog = (Catalog) entry;
				view.setText(catalog.getTitle());
				// Top-level entries have level 1: the root they hang from is level 0.
				indentDp = (catalog.level - 1) * LEVEL_INDENT_DP;
			} else {
				Stress stress = (Stress) entry;
				// A comment of only spaces is shown as no comment.
				if (stress.commentContent != null && stress.commentContent.trim().length() > 0) {
					view.setText(stress.content + "\n" + stress.commentContent);
				} else {
					view.setText(stress.content);
				}
			}
			// A level-3 entry on a density-2 screen gets (16 + 40) * 2 = 112 px on the left and 32
			// px on the right.
			view.setPadding((int) ((PADDING_DP + indentDp) * density), view.getPaddingTop(),
					(int) (PADDING_DP * density), view.getPaddingBottom());
			return view;
		}
	}
}
