/*
 * Feeds a RecyclerView one flat list in which header rows sit between team rows: favorites are
 * gathered under a single favorites header at the top, and each other team gets a header whenever
 * its first letter changes. Header rows are Team objects made with the single-string constructor
 * and are treated as headers when their id is null. getItemViewType, onBindViewHolder, isSection
 * and bindSectionValue all read that same list to tell the two row kinds apart. A row tap opens
 * the team through Navigator, and a star tap goes to the FavoriteListener; both look up the team
 * by the holder's adapter position at tap time.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BaseDalbenexActivity;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamItemAdapter extends RecyclerView.Adapter {
	private static final String TAG = "TeamItemAdapter";

	/**
	 * Receives the Team whose star was tapped; the adapter changes nothing itself, so the star and
	 * the sections only change once a new list arrives through clearAndAddAll.
	 */
	public interface FavoriteListener {
		void onFavoriteTapped(Team team);
	}

	/**
	 * View type ids returned by getItemViewType and checked in onCreateViewHolder; only the fact
	 * that they differ matters.
	 */
	private static final int SECTION_VIEW = 1;
	private static final int TEAM_VIEW = 2;

	private BaseDalbenexActivity hostActivity;

	/**
	 * Holds the sectioned copy, not the caller's list. It starts empty, so a null input to the
	 * constructor gives a zero-item adapter. clearAndAddAll refills this same instance.
	 */
	private List<Team> teams = new ArrayList<>();

	/**
	 * Square thumbnail edge in pixels, used as both width and height of the requested image; zero
	 * means it has not been computed yet.
	 */
	private int imageSizePx = 0;

	private final FavoriteListener favoriteListener;

	public TeamItemAdapter(BaseDalbenexActivity hostActivity, List<Team> teams, final FavoriteListener favoriteListener) {
		this.hostActivity = hostActivity;
		this.favoriteListener = favoriteListener;
		// favoriteListener is assigned before this early return, so it is set even when the list
		// is null.
		if (CollectionUtils.isNullCollection(teams)) {
			return;
		}
		this.teams = getTeamListWithAlphabetSections(teams);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Computed here because a Context is first available from the parent; a holder is always
		// created before it is bound, so the size is ready by onBindViewHolder.
		if (imageSizePx == 0) {
			imageSizePx = ImageUtils.getImageWidthForThumbnailInPixels(parent.getContext());
		}

		if (viewType == SECTION_VIEW) {
			View sectionView = getSectionView(parent);
			return new SectionViewHolder(sectionView);
		}

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_layout_team_item, parent, false);
		final TeamItemViewHolder viewHolder = new TeamItemViewHolder(view);

		// Listeners are attached once per holder, not per bind, so they resolve the team from
		// getAdapterPosition at tap time. During layout changes that position can be invalid,
		// which is why it is checked before indexing teams. Section rows never get these
		// listeners.
		viewHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int position = viewHolder.getAdapterPosition();
				if (CollectionUtils.isInvalidRecyclerViewPosition(position)) {
					return;
				}
				final Team team = teams.get(position);
				Navigator.launchTeam(hostActivity, team.getName(), team.getLeagueName());
			}
		});

		viewHolder.setOnFavoriteClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int position = viewHolder.getAdapterPosition();
				if (CollectionUtils.isInvalidRecyclerViewPosition(position)) {
					return;
				}
				final Team team = teams.get(position);
				favoriteListener.onFavoriteTapped(team);
			}
		});

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		Team team = teams.get(position);

		final int viewType = getItemViewType(position);
		if (viewType == SECTION_VIEW) {
			SectionViewHolder sectionViewHolder = (SectionViewHolder) viewHolder;
			// The header text is the name given in getTeamListWithAlphabetSections: the first
			// letter of a run of teams, or the favorites label.
			sectionViewHolder.bind(team.getName());
		}
		else { // Fall through and assume the view is TEAM_VIEW
			TeamItemViewHolder teamItemViewHolder = (TeamItemViewHolder) viewHolder;
			// An empty image URL is passed as null, leaving ImageUtils with only the logo resource
			// id; otherwise the URL asks for an imageSizePx by imageSizePx image.
			teamItemViewHolder.bind(StringUtils.isEmpty(team.getImageUrl()) ? null : ImageUtils.getImageUrlWithHeightAndWidth(team.getImageUrl(), imageSizePx, imageSizePx), team.getTeamLogoResId(), team.getName(), team.isFavorite());
		}
	}

	@Override
	public int getItemViewType(int position) {
		Team team = teams.get(position);
		// An ID of null means the object is an alphabet section
		final boolean isSection = team.getId() == null;
		if (isSection) {
			return SECTION_VIEW;
		}
		return TEAM_VIEW; // Not a section
	}

	public View getSectionView(ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_layout_teams_alphabet_section, parent, false);
	}

	/**
	 * Tells if the list position is a section
	 * @param position Position of item in the list
	 * @return True if this object is a section and should get a section header
	 */
	public boolean isSection(int position) {
		// Rejects -1 and positions past the end; unlike getItemViewType, a null entry also reports
		// false instead of throwing.
		if (position == -1 || position >= teams.size()) {
			return false;
		}
		Team team = teams.get(position);
		return team != null && team.getId() == null;
	}

	/**
	 * Binds the correct value to a section header
	 * @param header Header to be updated
	 * @param position Position in the list
	 */
	public void bindSectionValue(View header, int position) {
		if (position == -1 || position >= teams.size()) {
			return;
		}
		TextView sectionTextView = header.findViewById(R.id.section_text);
		Team team = teams.get(position);
		if (team == null) {
			return;
		}
		// For a header row the label is its own text. For a team row it is the favorites label or
		// the first character of the name as stored. Example: "Boston" then "baltimore" share one
		// header "B", but the "baltimore" row yields "b". A non-favorite with an empty name leaves
		// the text unchanged.
		if (team.getId() == null) { // Section item
			sectionTextView.setText(team.getName());
		}
		else { // Team item
			if (team.isFavorite()) {
				sectionTextView.setText(hostActivity.getString(R.string.dalbenex_favorites));
			}
			else if (!StringUtils.isEmpty(team.getName())) {
				sectionTextView.setText(String.valueOf(team.getName().charAt(0)));
			}
		}
	}

	@Override
	public int getItemCount() {
		return teams.size();
	}

	/**
	 * Null input is ignored and the old rows stay; an empty list clears them. notifyDataSetChanged
	 * redraws every row without item animations.
	 */
	public void clearAndAddAll(List<Team> teams) {
		if (CollectionUtils.isNullCollection(teams)) {
			return;
		}
		this.teams.clear();
		this.teams.addAll(getTeamListWithAlphabetSections(teams));
		notifyDataSetChanged();
	}

	/**
	 * Case-insensitive linear search over all rows, headers included, returning the first match. A
	 * query equal to a header label, such as "A", returns that header's position. Empty query or
	 * no match gives -1.
	 */
	public int getItemPositionByValue(String teamName) {
		if (StringUtils.isEmpty(teamName)) {
			return -1;
		}
		for (int i = 0; i < teams.size(); i++) {
			Team team = teams.get(i);
			if (team == null || StringUtils.isBlank(team.getName())) {
				continue;
			}
			if (team.getName().equalsIgnoreCase(teamName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * One pass: favorites are inserted at a growing front index, so they stay in input order under
	 * one header; other teams are appended, with a new header whenever the first letter changes,
	 * ignoring case. Example: [Bears, Cubs (favorite), bulls, Ants] becomes [favorites header,
	 * Cubs, B, Bears, bulls, A, Ants]. Unsorted input repeats a letter, one header per run.
	 */
	private List<Team> getTeamListWithAlphabetSections(List<Team> origList) {
		List<Team> retTeamList = new ArrayList<>();
		String team1stLetter = "";
		int favoriteSectionPosition = 0;
		for (Team team : origList) {
			if (team.isFavorite()) {
				if (favoriteSectionPosition == 0) {
					retTeamList.add(favoriteSectionPosition, new Team(hostActivity.getString(R.string.dalbenex_favorites)));
					favoriteSectionPosition += 1;
				}

				retTeamList.add(favoriteSectionPosition, team);
				favoriteSectionPosition += 1;
				continue;
			}
			// A null or empty name gives head "", which equals the starting team1stLetter. Unnamed
			// teams that come before any named team therefore get no header.
			final boolean hasHead = team.getName() != null && team.getName().length() > 0;
			final String head = hasHead ? String.valueOf(team.getName().charAt(0)) : "";
			if (!head.equalsIgnoreCase(team1stLetter)) {
				team1stLetter = head;
				retTeamList.add(new Team(team1stLetter));
			}
			retTeamList.add(team);
		}
		return retTeamList;
	}

	/**
	 * Caches one team row's views and its Context, which supplies the star drawables. The
	 * container and the star get separate listeners, so each tap goes to its own handler.
	 */
	private static class TeamItemViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout container;
		private ImageView teamLogoView;
		private TextView teamNameView;
		private ImageView favoriteStar;

		private Context context;

		TeamItemViewHolder(View view) {
			super(view);
			container = view.findViewById(R.id.team_item_container);
			teamLogoView = view.findViewById(R.id.team_logo);
			teamNameView = view.findViewById(R.id.team_name);
			favoriteStar = view.findViewById(R.id.favorite_star);

			context = view.getContext();
		}

		void bind(String imageUrl, @Nullable Integer imageResource, String name, boolean favorite) {
			ImageUtils.loadImageInto(imageUrl, imageResource, teamLogoView);
			teamNameView.setText(name);

			if (favorite) {
				favoriteStar.setImageDrawable(context.getDrawable(R.drawable.dalbenex_ic_star_full_30dp));
			}
			else {
				favoriteStar.setImageDrawable(context.getDrawable(R.drawable.dalbenex_ic_star_empty_30dp));
			}
		}

		void setOnClickListener(View.OnClickListener listener) {
			container.setOnClickListener(listener);
		}

		void setOnFavoriteClickListener(View.OnClickListener listener) {
			favoriteStar.setOnClickListener(listener);
		}
	}

	/**
	 * Header row holding one text view, filled by onBindViewHolder.
	 */
	private static class SectionViewHolder extends RecyclerView.ViewHolder {
		private TextView sectionText;

		private SectionViewHolder(View v) {
			super(v);
			sectionText = v.findViewById(R.id.section_text);
		}

		private void bind(String section) {
			sectionText.setText(section);
		}
	}
}
