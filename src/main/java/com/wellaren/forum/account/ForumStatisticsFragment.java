/*
 * Shows a forum account's statistics as a themed card list loaded off the main thread. After the
 * activity is created, the fragment looks up the account by the "ARG_MODULE_ID" argument and
 * starts LoadStatisticsTask. That task calls fetchStatistics in the background, then on the main
 * thread turns each non-null count into a StatisticItem. The items feed a StatisticsCardList,
 * whose header and rows bind to theme-specific layouts; if nothing usable arrives, the empty view
 * is shown instead. The refresh menu item and activity request code 111 start new loads, and every
 * load ends by fading out the progress bar.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticItem;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumManager.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.task.BackgroundTask.TaskState;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.free.music.downloaders.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	
	/**
	 * Cast from the activity's application context in onCreate, so every later lifecycle method
	 * and both card classes depend on onCreate having run first.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the fragment arguments, so getArguments() must not be null; the same id is passed
	 * to every forumManager call.
	 */
	protected long moduleId;
	
	private ForumAccount account;
	private TextView emptyView;
	
	/**
	 * Holds the latest load; the refresh menu checks its status before starting another.
	 */
	private LoadStatisticsTask loadTask;
	private CardViewNative statisticsCard;
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		this.appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view;
		// Any PrimaryBgColor other than exactly "DARK" selects the light layout. Inflating with a
		// null root means the container's layout params are not applied to the root view.
		if (this.appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}

		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumManager.getForumAccount(moduleId);

		// Both views are found through the activity rather than the fragment's own view, so these
		// ids must be unique in the activity's hierarchy. Both start hidden until the first result
		// decides which one shows.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		// A load starts whenever the activity is created, including after a configuration change.
		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		
		// Color.parseColor throws on a malformed theme colour; the exception is logged and the
		// item keeps whatever icon the menu resource gave it.
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			int actionbarBgColor = Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor);
			int textColor = ColorUtils.getContrastColor(actionbarBgColor);
			// Only an exact Color.WHITE contrast picks the white icon; any other value picks the
			// black one.
			if (textColor == Color.WHITE) {
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}	
		} catch (final Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when none exists or the last one has FINISHED, so repeated
			// taps during a load are ignored.
			if (loadTask == null || loadTask.status == TaskState.FINISHED) {
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any result with request code 111 reloads, whatever the result code, and replaces the
		// reference held in loadTask.
		case 111:
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
			break;
		}
	}
	
	
	/**
	 * Runs on the background thread and loads the forum config first when the account has none.
	 * Any exception is logged and yields null, which onPostExecute handles like a failed result
	 * but without a toast.
	 */
	private ServiceResult<ForumStatistics> fetchStatistics() {

		ServiceResult<ForumStatistics> result  = null;
		try {
			if (account.config == null) {
				appContext.forumManager.loadForumConfig(moduleId);
			}
			
			result = appContext.forumManager.getStatistics(moduleId);
			
		} catch (final Exception ex) {
			ErrorLogger.log(ex);
		}
		
		return result;
	}

	private final class LoadStatisticsTask extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
				// getView() may be null here; the resulting exception is caught and logged, so the
				// load still proceeds.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(ProgressBar.VISIBLE);

			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return fetchStatistics();
		}

		@Override
		protected final void onCancelled() {
		}
		
		@Override
		protected final void onPostExecute(final Object data) {
			final ServiceResult<ForumStatistics> result = (ServiceResult<ForumStatistics>) data;
			// The fragment may have been detached during the load. getString and getActivity need
			// it attached, so the result is dropped.
			if (!isAdded()) {
				return;
			}
			
			if (result != null && result.success && result.data != null) {
				
				// Uses the default locale's pattern, which groups digits. For example, 1234567
				// threads show as "1,234,567" in an English locale.
				DecimalFormat format = new DecimalFormat(); 
				
				List<StatisticItem> statisticsList = new ArrayList<StatisticItem>();
				
				// Rows follow a fixed order: threads, posts, members, active, online, guests. A
				// null count is skipped rather than shown as zero, so a forum reporting only posts
				// yields one row.
				if (result.data.totalThreads != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_threads);
					item.value = format.format(result.data.totalThreads);
					statisticsList.add(item);
				}
				if (result.data.totalPosts != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_posts);
					item.value = format.format(result.data.totalPosts);
					statisticsList.add(item);
				}
				if (result.data.totalMembers != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_members);
					item.value = format.format(result.data.totalMembers);
					statisticsList.add(item);
				}
				if (result.data.activeMembers != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.active_members);
					item.value = format.format(result.data.activeMembers);
					statisticsList.add(item);
				}
				if (result.data.totalOnline != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_online);
					item.value = format.format(result.data.totalOnline);
					statisticsList.add(item);
				}
				if (result.data.guestOnline != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.guest_online);
					item.value = format.format(result.data.guestOnline);
					statisticsList.add(item);
				}
				
				// A successful result whose counts are all null still shows the empty view, the
				// same as a failure.
				if (statisticsList.size() > 0) {
					StatisticsCardList cardList = new StatisticsCardList(appContext);
					// Assigned before w() is called, because c() iterates this list and would
					// throw on null.
					cardList.statistics = statisticsList;
					cardList.w();
					// The branch depends on whether the card view already holds a card from an
					// earlier load.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(cardList);
					} else {
						statisticsCard.a(cardList);
					}
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}	
				
			} else {
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				
				// Only a non-empty error message produces a toast; a null result, or a failure
				// without a message, just shows the empty view.
				if (result != null && result.errorMessage != null && result.errorMessage.length() > 0) {
					Toast.makeText(getActivity(), result.errorMessage, Toast.LENGTH_LONG).show();
				}
			}

			// Fade out and hide the progress bar
			try {
				final View view = getView();
				// The fade runs only while the fragment still has its view.
				if (view != null) {
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
					Animation fadeoutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeoutAnimation.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(fadeoutAnimation);
				}
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
		}

	}
	
	/**
	 * Attached to each fade-out because the view animation leaves the bar's visibility unchanged;
	 * without it, the bar would reappear once the animation ends.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;
		
		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
		
	    public void onAnimationStart(Animation animation) {}

	    public void onAnimationRepeat(Animation animation) {}

	    public void onAnimationEnd(Animation animation) {
	        progressBar.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * a() supplies the header, c() builds one row per StatisticItem, d() picks the row layout, and
	 * a(c_2, View) binds each row.
	 */
	public final class StatisticsCardList extends a_2 {

		List<StatisticItem> statistics;
		/**
		 * Rebuilt from statistics on every call to c(), which discards earlier rows.
		 */
		private List<c_2> rowCards;

		public StatisticsCardList(Context context) {
			super(context);
		}

		@Override
		protected final i a() {
			StatisticsHeaderCard card = new StatisticsHeaderCard(v);
			// The title is stored in the header's A field and written to the title view when the
			// header binds.
			card.A = getString(R.string.statistics);
			return card;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<c_2> c() {
			rowCards = new ArrayList<c_2>();

			for (StatisticItem item : statistics) {
				RowCardItem card = new RowCardItem(this);
				card.label = item.label;
				card.value = item.value;
				// Every row gets the same icon; only the label and value vary.
				card.iconRes = R.drawable.ic_view_list_grey600_18dp;

				rowCards.add(card);
			}

			return rowCards;
		}

		@Override
		public final int d() {
			final int layout;
			// Follows the same exact-"DARK" rule as the fragment layout.
			if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
				layout = R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				layout = R.layout.forum_statistics_cardwithlist_item_light;
			}
			return layout;
		}

		@Override
		public final View a(c_2 card, View view) {
			TextView title = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			RowCardItem item = (RowCardItem) card;

			title.setText(item.label);

			// Values longer than 20 characters are cut to their first 19 plus "...". A
			// 25-character value shows as 22 characters, while one of exactly 20 is shown whole.
			if (item.value.length() > 20) {
				value.setText(item.value.substring(0, 19) + "...");
			} else {
				value.setText(item.value);
			}
			
			icon.setImageResource(item.iconRes);
			// A fixed tint with alpha 200 of 255, the same for both themes.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));


			return view;
		}

		public final class StatisticsHeaderCard extends i {
			
			/**
			 * When this is null or empty, a(View) hides the header icon.
			 */
			public String imageUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				
				// Binding ignores a null view, and each child view is optional: a missing icon or
				// title view is simply skipped.
				if (view == null)
					return;
				
		        SimpleDraweeView iconView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
		        if (iconView != null){
	        		if (TextUtils.isEmpty(imageUrl)) {
	        			iconView.setVisibility(View.GONE);
	        		} else {
						// A failure while building the image controller is logged, and the icon
						// keeps its previous state.
						try {
							iconView.setController(com.facebook.drawee.a.a.a_2.a.b()
									.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a()).a(false)
									.a(iconView.getController()).c());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
		        }
				
				TextView title = (TextView) view.findViewById(R.id.card_header_title);
				if (title != null) {
					title.setText(A);
					
					// The dark title colour applies only to an exact "DARK" background.
					if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
						title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}

			}

		}

		public final class RowCardItem extends a_3 {
			
			public String label;
			public String value;
			public int iconRes;

			public RowCardItem(b_2 parent) {
				super(parent);

				// The listener shows the full, untruncated value in a long toast, so a value cut
				// short in its row can still be read whole.
				a(new d_2() {
					@Override
					public final void a(c_2 card) {
						RowCardItem item = (RowCardItem) card;

						Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();

					}
				});

			}
		}
	}
	
}
