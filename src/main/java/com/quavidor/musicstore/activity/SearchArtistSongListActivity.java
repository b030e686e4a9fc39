/*
 * Shows the songs that match a set of chosen artists and lets the user change that set. onCreate
 * reads the chosen actors, singers and composers and an encoded id string from the intent. It then
 * fetches the first song page with GetArtistSongList and draws the chosen artists as removable
 * chips in a grid. A grid click just past the last chip opens a role picker, which opens a paged,
 * searchable, letter-filtered artist dialog fed by GetArtisteList, GetPopularArtisteList and
 * SearchArtisteList. Picks made in that dialog are staged with done and removed flags, then
 * committed by addCountInLayout or rolled back by removeFromArray, and generateSearchString turns
 * the committed lists into a new query. Paging offsets, the current role and the loading flag are
 * fields shared by the song list and the dialog.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.ArtistRowGridAdapter;
import com.quavidor.musicstore.adapter.SearchArtistDetailAdapter;
import com.quavidor.musicstore.pojo.ArtistListPojo;
import com.quavidor.musicstore.pojo.ArtistPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.Mp3ArtistPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;
import com.quavidor.musicstore.views.CustomTextView;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Implements View.OnClickListener so song-row views can send their clicks here, dispatched by view
 * id. Implements NotifyAdapterInterface so playMP3Song can refresh the song rows through ctx.
 */
public class SearchArtistSongListActivity extends BaseActivity implements View.OnClickListener, NotifyAdapterInterface {

    /**
     * Always this activity. Kept as a field so inner classes and dialogs can use it as their
     * Context, and cast to NotifyAdapterInterface in playMP3Song.
     */
    private Activity ctx = this;
    /**
     * The song whose play control was pressed last; its is_playing flag decides whether the next
     * press pauses it or starts it.
     */
    private MP3HindiSongListPojo data_playing;
    private RecyclerView mRecyclerView;
    private SearchArtistDetailAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * previous_view is the play icon touched last and is reset to the play image before the next
     * toggle; imageView is the icon of the current click.
     */
    private ImageView previous_view, imageView;
    /**
     * All songs fetched so far across pages. The text filter searches it and playMP3Song clears
     * its play flags.
     */
    private ArrayList<MP3HindiSongListPojo> arrdata;
    /**
     * Chosen artists per role (1 actors, 8 singers, any other role composers). Entries carry done
     * for a committed pick and removed for a pending removal, and these lists feed the search
     * string, the chip grid and the dialog checkmarks.
     */
    private ArrayList<ArtistListPojo> arrActor, arrSinger, arrComposer;
    private CustomTextView total_songs, dialog_all, dialog_popular, actor_count, singer_count, composer_count;
    /**
     * Paging counters written by both the song-list and the dialog-list scroll listeners, so a
     * scroll in one changes the values the other reads. displayDialog and the fetch tasks also
     * read firstVisibleItemPosition to restore the dialog's scroll spot.
     */
    private int totalItemCount, visibleItemCount, firstVisibleItemPosition = 0;
    /**
     * How close to the end a scroll must get before the next page loads: with 1, a fetch starts
     * once the last visible row is within one row of the last loaded one.
     */
    private int visibleThreshold = 1;
    /**
     * Latest song-list response, written by GetArtistSongList and read by the text watcher when
     * the query is cleared.
     */
    private Mp3ArtistPojo basePojo;
    /**
     * start is the server offset for the next page; it is raised by LIMIT or ARTIST_LIMIT and
     * reset to 0 whenever the query, letter or tab changes. role picks the selection list and
     * dialog header: 1, 8, or anything else for composers.
     */
    private int start = 0, role = 0;
    private EditText search_song;
    private LinearLayout mp3hindi_artist_musicLL, mp3hindi_artist_SingerLL, mp3hindi_artist_ActorLL;
    private CircularSeekBar seekbar;
    private TextView rowTextView;
    private RecyclerView mRecyclerViewDialog;
    private Dialog artiste_list_dialog, artiste_singers_dialog;
    private ArtistListAdapter adapter;
    private Typeface face_bold, face_normal;
    /**
     * arr_main holds the artists fetched for the dialog. arr_all is what the dialog shows: the
     * current role's chosen artists first, then the unchosen entries of arr_main.
     */
    private ArrayList<ArtistListPojo> arr_all, arr_main;
    private LinearLayout alpha_layout;
    /**
     * Parallel lists that hold the same artist objects in the same order, so one grid position
     * indexes both.
     */
    private ArrayList<ArtistListPojo> artistNameArr, artistIDsArr;
    private GridView artistGrid;
    private EditText search_artist_song;
    private AlphabetListAdapter alpha_adapter;
    private ListView alphabetslist;
    private QuavidorDialogs dialog;
    /**
     * Set once the artist dialog has been built. The fetch tasks then use its isShowing state to
     * tell a fresh opening apart from paging inside an open dialog.
     */
    private boolean dialog_object = false;
    /**
     * str_alphbet is the lower-cased letter filter sent as alpha, empty for none; search_string is
     * the encoded artist query sent as id.
     */
    private String str_alphbet = "", search_string = "";
    /**
     * Content type from the intent, 1 by default, passed to the quick actions and to playback.
     */
    private int c_type;
    private String search_artist_name;
    /**
     * True while a page request is pending; a scroll listener clears it once the item count has
     * grown past previousTotal.
     */
    private boolean loading = true;
    /**
     * Item count recorded when the last page arrived; a larger count means the pending page has
     * landed.
     */
    private int previousTotal = 0;
    /**
     * True when the dialog is on the All tab and pages come from GetArtisteList; false on the
     * popular tab and GetPopularArtisteList.
     */
    private boolean mFlag = false;
    private ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_artist_song_list);
        setDrawerAndToolbar("Hindi Films");
        dialog = new QuavidorDialogs(ctx);
        arrdata = new ArrayList<MP3HindiSongListPojo>();
        c_type = this.getIntent().getIntExtra("c_type", 1);
        search_song = (EditText) findViewById(R.id.search_song);
        total_songs = (CustomTextView) findViewById(R.id.total_songs);
        // search_string and search_artist_name start from the intent and are rebuilt by
        // generateSearchString. The role picker looks in search_string for the '~1', '~8' and '~2'
        // markers that generateSearchString writes.
        search_string = getIntent().getStringExtra("search_string");
        search_artist_name = getIntent().getStringExtra("search_artist_name");
        // The three selection lists arrive serialized in the intent and are edited in place
        // afterwards. Any of them may be null, and most helpers below check for that.
        arrActor = (ArrayList<ArtistListPojo>) getIntent().getSerializableExtra("arrActor");
        arrSinger = (ArrayList<ArtistListPojo>) getIntent().getSerializableExtra("arrSinger");
        arrComposer = (ArrayList<ArtistListPojo>) getIntent().getSerializableExtra("arrComposer");
        face_normal = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/SourceSansPro_Regular.otf");
        face_bold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/SourceSansPro_Semibold.otf");
        search_song.setHint("Search Songs");
        artistGrid = (GridView) findViewById(R.id.artist_name_grid);
        arrdata = new ArrayList<MP3HindiSongListPojo>();
        mRecyclerView = (RecyclerView) findViewById(R.id.songs_list_artist);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        cd = new ConnectionDetector(getApplicationContext());
        arr_main = new ArrayList<>();
        arr_all = new ArrayList<>();
        // The song fetch runs asynchronously, so getArtistNameIdArray fills the chip grid before
        // the songs arrive. GetArtistSongList.onPostExecute later reads artistNameArr to size the
        // grid.
        new GetArtistSongList().execute();
        getArtistNameIdArray();
        artistGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An index equal to the chip count lies past the last artist, so it opens the role
                // picker instead of removing a chip.
                if (position == artistNameArr.size()) {
                    DisplayDialog();
                } else {
                    hideSoftKeyboard();
                    // At least one artist must stay: with a single chip the click only shows the
                    // remove-artist message.
                    if (artistNameArr.size() > 1) {
                        // Clearing the song filter first makes the refetched list appear
                        // unfiltered.
                        search_song.setText("");
                        String id1 = "" + artistIDsArr.get(position).getId();
                        artistNameArr.get(position).getId();
                        int role = artistNameArr.get(position).getRole();
                        // Removes the chip's entry from both parallel lists at the same index. It
                        // then drops the artist from its role list and rebuilds the query, which
                        // refetches the songs and rebuilds the grid.
                        artistNameArr.remove(position);
                        artistIDsArr.remove(position);
                        removeDataFromGridFilter(role, id1);
                    } else {
                        dialog.displayCommonDialogWithHeaderSmall("Remove Artiste", getAppConfigJson().getRemove_artist());
                    }
                }
            }
        });

        final View rootView = findViewById(R.id.root_view);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        // heightDiff is the full window height minus this layout's height. When it
                        // passes the artist_height integer, such as when the soft keyboard takes
                        // space, the chip grid is hidden; otherwise it is shown again.
                        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();

                        if (heightDiff > getResources().getInteger(R.integer.artist_height)) {
                            artistGrid.setVisibility(View.GONE);
                        } else {
                            artistGrid.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Wires the local song filter and the keyboard done action to the song search box.
        setOnTextChangeListener();
        softKeyboardDoneClickListener(search_song);
        seekbar = (CircularSeekBar) findViewById(R.id.seek_bar);
    }

    /**
     * Endless paging for the song list. On a downward scroll, once the pending page has raised the
     * item count, coming within visibleThreshold rows of the end moves start ahead by LIMIT and
     * fetches the next page. Example: 20 items, 8 visible, first visible 11 gives 20 - 8 = 12 <=
     * 11 + 1, so a fetch starts and loading becomes true again.
     */
    private void addScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = manager.getItemCount();
                firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                // Only downward scrolls can start a fetch.
                if (dy > 0) {
                    if (loading) {
                        // The pending page counts as arrived when the total grows; previousTotal
                        // stores the new size so the next growth can be detected.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItemPosition + visibleThreshold)) {
                        start = start + QuavidorConstants.LIMIT;
                        new GetArtistSongList().execute();
                        loading = true;
                    }
                }
            }
        });
    }

    /**
     * Filters the songs already loaded, locally, on every keystroke; no request is made.
     */
    private void setOnTextChangeListener() {
        search_song.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Matches case-insensitively on the song name, skipped when it is null, or on the
                // album name. For example, 'rain' matches a song 'Rain Song' and an album 'Summer
                // Rain'. The label then shows the number of matches, not the server total.
                if (search_song.getText().toString().length() > 0 && arrdata != null) {
                    ArrayList<MP3HindiSongListPojo> search_data = new ArrayList<MP3HindiSongListPojo>();
                    for (int i = 0; i < arrdata.size(); i++) {
                        if ((arrdata.get(i).getSong_name() != null && arrdata.get(i).getSong_name().toLowerCase().contains(search_song.getText().toString().toLowerCase()))
                                || arrdata.get(i).getAlbum_name().toLowerCase().contains(search_song.getText().toString().toLowerCase())) {
                            search_data.add(arrdata.get(i));
                        }
                    }
                    total_songs.setText(search_data.size() + " Songs");
                    setAdapter(search_data);
                } else {
                    if (basePojo.getData() != null) {
                        total_songs.setText(basePojo.getData().getCount() + " Songs");
                        setAdapter(arrdata);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds a fresh adapter over the given list with the lower-cased query, replacing the
     * previous one. The text filter calls it with a new list on each keystroke, and a first song
     * page calls it with arrdata.
     */
    private void setAdapter(ArrayList<MP3HindiSongListPojo> data) {
        // Initialize the adapter and set it to the RecyclerView
        mAdapter = new SearchArtistDetailAdapter(ctx, data, search_song.getText().toString().toLowerCase());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mp3hindi_songlist_songname:
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;
            case R.id.addtocart:
                MP3HindiSongListPojo data = (MP3HindiSongListPojo) v.getTag(R.string.data);
                CheckBox addtocart_id = (CheckBox) v.getTag(R.string.addtocart_id);
                setupQuickAction(data.getSong_id(), c_type).show(addtocart_id);
                break;
            case R.id.playIcon:
                // The play icon itself is the icon to toggle, so it is passed as both icon and
                // source; playMP3Song still reads its tags.
                imageView = (ImageView) v;
                playMP3Song(imageView, v);
                break;
            case R.id.slider_transparent:
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the role picker, with one row each for actors, singers and music directors, each
     * showing a badge with the count of committed picks.
     */
    private void DisplayDialog() {
        artiste_singers_dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        artiste_singers_dialog.setContentView(R.layout.artist_list_dialog);
        mp3hindi_artist_musicLL = (LinearLayout) artiste_singers_dialog.findViewById(R.id.artist_list_dialog_musicLL);
        mp3hindi_artist_SingerLL = (LinearLayout) artiste_singers_dialog.findViewById(R.id.artist_list_dialog_SingerLL);
        mp3hindi_artist_ActorLL = (LinearLayout) artiste_singers_dialog.findViewById(R.id.artist_list_dialog_ActorLL);
        TextView artist_list_dialog_search = (TextView) artiste_singers_dialog.findViewById(R.id.artist_list_dialog_search);
        actor_count = (CustomTextView) artiste_singers_dialog.findViewById(R.id.actor_count);
        singer_count = (CustomTextView) artiste_singers_dialog.findViewById(R.id.singer_count);
        composer_count = (CustomTextView) artiste_singers_dialog.findViewById(R.id.composer_count);
        // Shows a count for each role already in the query: each marker found sets role and runs
        // addCountInLayout for it. The checks run in the order 1, 8, 2, so role ends at the last
        // role present; for example, '10~1|20~8' leaves role at 8.
        if (search_string.contains("~1")) {
            role = 1;
            addCountInLayout();
        }
        if (search_string.contains("~8")) {
            role = 8;
            addCountInLayout();
        }
        if (search_string.contains("~2")) {
            role = 2;
            addCountInLayout();
        }
        artist_list_dialog_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button needs at least one chosen artist in some role. It then
                // rebuilds the query, which refetches the songs and the chip grid, and closes the
                // picker.
                if ((arrActor != null && arrActor.size() > 0) || (arrSinger != null && arrSinger.size() > 0) || (arrComposer != null && arrComposer.size() > 0)) {
                    generateSearchString();
                    artiste_singers_dialog.dismiss();
                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getArtist_search());
                }
            }
        });
        mp3hindi_artist_ActorLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each role row sets role, empties the fetched list and loads that role's popular
                // artists; the task opens the artist dialog when results arrive.
                role = 1;
                arr_main.clear();
                new GetPopularArtisteList().execute(role);
            }
        });
        mp3hindi_artist_SingerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                role = 8;
                arr_main.clear();
                new GetPopularArtisteList().execute(role);
            }
        });
        mp3hindi_artist_musicLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                role = 2;
                arr_main.clear();
                new GetPopularArtisteList().execute(role);
            }
        });
        Window window = artiste_singers_dialog.getWindow();
        // A full-screen translucent window, so the picker covers the activity.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        artiste_singers_dialog.show();
    }

    /**
     * Same endless-paging rule as the song list, but on the dialog list: start moves ahead by
     * ARTIST_LIMIT and the refetch uses the tab in use (mFlag). It shares the counter fields with
     * the song-list listener. Each call registers one more listener; they are removed only when a
     * fetch returns no artists.
     */
    private void addScrollListnerDialog() {
        mRecyclerViewDialog.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = manager.getItemCount();
                firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                if (dy > 0) {
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItemPosition + visibleThreshold)) {
                        start = start + QuavidorConstants.ARTIST_LIMIT;
                        if (mFlag) {
                            new GetArtisteList().execute(role);
                        } else {
                            new GetPopularArtisteList().execute(role);
                        }
                        loading = true;
                    }
                }
            }
        });
    }

    /**
     * Builds and shows the artist dialog for the current role, listing arr_all. It opens on the
     * popular tab with the letter index hidden, and it is reached from the fetch tasks once a
     * first page has arrived.
     */
    private void displayDialog() {
        artiste_list_dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        artiste_list_dialog.setContentView(R.layout.artist_data_dialog);
        // Marks the dialog as built, so later fetches add to it instead of opening another one
        // while it is showing.
        dialog_object = true;
        mRecyclerViewDialog = (RecyclerView) artiste_list_dialog.findViewById(R.id.mp3songs_artistdialog_recycler);
        TextView mp3_artistdialog_done = (TextView) artiste_list_dialog.findViewById(R.id.dialog_done);
        CustomTextView mp3_artistdialog_header = (CustomTextView) artiste_list_dialog.findViewById(R.id.artistdialog_header);
        ImageView close_dialog = (ImageView) artiste_list_dialog.findViewById(R.id.close_dialog);
        dialog_all = (CustomTextView) artiste_list_dialog.findViewById(R.id.artist_dialog_alltext);
        dialog_popular = (CustomTextView) artiste_list_dialog.findViewById(R.id.artist_dialog_populartext);
        rowTextView = (TextView) artiste_list_dialog.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) artiste_list_dialog.findViewById(R.id.mp3_landing_list);
        alpha_layout = (LinearLayout) artiste_list_dialog.findViewById(R.id.alpha_layout);
        search_artist_song = (EditText) artiste_list_dialog.findViewById(R.id.search_artist_song);
        if (ctx != null) {
            softKeyboardDoneClickListener(search_artist_song);
        }
        // Letter index. A tap stores the lower-cased letter as the alpha filter, resets paging and
        // reloads from the current tab.
        alpha_adapter = new AlphabetListAdapter(ctx, QuavidorConstants.artist_arr);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                str_alphbet = QuavidorConstants.artist_arr[position].toLowerCase();
                alpha_adapter.setSelectedIndex(position);
                // Both lists are emptied and rebuilt before the fetch, so only the chosen artists
                // show until the new page arrives and is appended below them.
                arr_main.clear();
                arr_all.clear();
                generateArrayList();
                start = 0;
                previousTotal = 0;
                if (mFlag) {
                    new GetArtisteList().execute(role);
                } else {
                    new GetPopularArtisteList().execute(role);
                }
                setBubblePositionforArtiste(view, rowTextView, position);
            }
        });
        // The dialog always opens on the popular tab.
        mFlag = false;
        setStyle(1);
        artiste_list_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Header by role: 1 is actors, 8 is singers, and any other value is music directors,
        // matching how the selection lists are picked.
        if (role == 1) {
            mp3_artistdialog_header.setText("Actors");
        } else if (role == 8) {
            mp3_artistdialog_header.setText("Singers");
        } else {
            mp3_artistdialog_header.setText("Music Directors");
        }
        mRecyclerViewDialog.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
        mRecyclerViewDialog.setLayoutManager(mLayoutManager);
        // Closing goes through dismiss, so the dismiss listener rolls back any picks that were not
        // committed.
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artiste_list_dialog.dismiss();
                hideSoftKeyboard();
            }
        });
        artiste_list_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, including the one after Done, runs removeFromArray. It deletes
                // picks not yet marked done and clears pending removals, so only committed state
                // survives.
                removeFromArray();
            }
        });
        mp3_artistdialog_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done commits first: addCountInLayout marks every pick done and deletes pending
                // removals, so the dismiss that follows keeps them. The letter filter is cleared
                // for the next opening.
                addCountInLayout();
                str_alphbet = "";
                artiste_list_dialog.dismiss();
            }
        });

        // All tab: resets paging and counters, clears the letter and the fetched list, shows a
        // fresh letter index and loads the full list for the role.
        dialog_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlag = true;
                start = 0;
                previousTotal = 0;
                totalItemCount = 0;
                visibleItemCount = 0;
                str_alphbet = "";
                setStyle(0);
                arr_main.clear();
                alpha_adapter = new AlphabetListAdapter(ctx, QuavidorConstants.artist_arr);
                alphabetslist.setAdapter(alpha_adapter);
                new GetArtisteList().execute(role);
                addScrollListnerDialog();
            }
        });
        // Popular tab: the same reset, but it loads the ordered popular list and hides the letter
        // index.
        dialog_popular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlag = false;
                start = 0;
                previousTotal = 0;
                totalItemCount = 0;
                visibleItemCount = 0;
                str_alphbet = "";
                setStyle(1);
                arr_main.clear();
                new GetPopularArtisteList().execute(role);
                addScrollListnerDialog();
            }
        });
        //----------- Search Artiste in Dialog List
        search_artist_song.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Searches only after three or more trimmed characters. The text is URL-encoded
                // and the role is captured when the task is created; shorter text leaves the
                // current list as it is.
                if (search_artist_song.getText().toString().trim().length() > 2) {
                    String string = Uri.encode(search_artist_song.getText().toString().trim());
                    new SearchArtisteList(role, string).execute();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Shows the chosen artists plus the fetched page, and scrolls back to the position
        // remembered in firstVisibleItemPosition.
        setAdapterArtiste(arr_all);
        mRecyclerViewDialog.scrollToPosition(firstVisibleItemPosition);
        addScrollListnerDialog();
        artiste_list_dialog.show();
    }

    /**
     * Dialog list adapter. A row is checked when its id appears, not flagged removed, in the
     * current role's selection list; row clicks toggle that membership.
     */
    public class ArtistListAdapter extends RecyclerView.Adapter<ArtistListAdapter.ViewHolder> {
        private ArrayList<ArtistListPojo> arrayArtistList;
        private Activity context;

        public ArtistListAdapter(Activity context, ArrayList<ArtistListPojo> arrayArtistList) {
            this.context = context;
            this.arrayArtistList = arrayArtistList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.artist_row_layout, parent, false);
            view.setOnClickListener(new MyOnClickListener());
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ArtistListPojo pojo = arrayArtistList.get(position);
            holder.artist_name.setText(pojo.getName());
            // Scans the role's selection list. The first matching, not-removed entry sets the
            // checked style and ends the scan; each non-matching entry before it sets the
            // unchecked style.
            if (role == 1) {
                for (int i = 0; i < arrActor.size(); i++) {
                    if (pojo.getId().equals(arrActor.get(i).getId()) && !arrActor.get(i).isRemoved()) {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist_selected);
                        holder.check.setChecked(true);
                        holder.artist_name.setTextColor(ContextCompat.getColor(SearchArtistSongListActivity.this, R.color.light_black));
                        holder.artist_name.setTypeface(face_bold);
                        break;
                    } else {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist);
                        holder.check.setChecked(false);
                        holder.artist_name.setTextColor(ContextCompat.getColor(SearchArtistSongListActivity.this, R.color.header_selected_text_color));
                        holder.artist_name.setTypeface(face_normal);
                    }
                }
            } else if (role == 8) {
                for (int i = 0; i < arrSinger.size(); i++) {
                    if (pojo.getId().equals(arrSinger.get(i).getId()) && !arrSinger.get(i).isRemoved()) {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist_selected);
                        holder.check.setChecked(true);
                        holder.artist_name.setTextColor(ContextCompat.getColor(SearchArtistSongListActivity.this, R.color.light_black));
                        holder.artist_name.setTypeface(face_bold);
                        break;
                    } else {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist);
                        holder.check.setChecked(false);
                        holder.artist_name.setTextColor(ContextCompat.getColor(SearchArtistSongListActivity.this, R.color.header_selected_text_color));
                        holder.artist_name.setTypeface(face_normal);
                    }
                }
            } else {
                for (int i = 0; i < arrComposer.size(); i++) {
                    if (pojo.getId().equals(arrComposer.get(i).getId()) && !arrComposer.get(i).isRemoved()) {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist_selected);
                        holder.check.setChecked(true);
                        holder.artist_name.setTextColor(ContextCompat.getColor(SearchArtistSongListActivity.this, R.color.light_black));
                        holder.artist_name.setTypeface(face_bold);
                        break;
                    } else {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist);
                        holder.check.setChecked(false);
                        holder.artist_name.setTextColor(ContextCompat.getColor(SearchArtistSongListActivity.this, R.color.header_selected_text_color));
                        holder.artist_name.setTypeface(face_normal);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return arrayArtistList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView artist_name;
            private CheckBox check;

            public ViewHolder(View itemView) {
                super(itemView);
                artist_name = (TextView) itemView.findViewById(R.id.artist_name);
                check = (CheckBox) itemView.findViewById(R.id.check_box);
            }
        }

        /**
         * Toggles a row from its checkbox state. Checking adds or restores the artist in the
         * role's list through addDataInString; unchecking stages or performs the removal through
         * removeDataFromString. The row style is switched to match.
         */
        class MyOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                int pos = mRecyclerView.getChildAdapterPosition(v);
                ArtistListPojo artistListPojo = arrayArtistList.get(pos);
                CheckBox check = (CheckBox) v.findViewById(R.id.check_box);
                TextView artist_name = (TextView) v.findViewById(R.id.artist_name);
                if (!check.isChecked()) {
                    check.setButtonDrawable(R.mipmap.check_box_artist_selected);
                    check.setChecked(true);
                    addDataInString(artistListPojo.getId(), artistListPojo.getName());
                    artist_name.setTextColor(ContextCompat.getColor(SearchArtistSongListActivity.this, R.color.light_black));
                    artist_name.setTypeface(face_bold);
                } else {
                    check.setButtonDrawable(R.mipmap.check_box_artist);
                    check.setChecked(false);
                    removeDataFromString(artistListPojo.getId(), artistListPojo.getName());
                    artist_name.setTextColor(ContextCompat.getColor(SearchArtistSongListActivity.this, R.color.header_selected_text_color));
                    artist_name.setTypeface(face_normal);
                }
            }
        }
    }

    @Override
    public String convertAlphabet(String alpha) {
        if (alpha.equals("#")) {
            alpha = QuavidorConstants.SPECIAL;
        } else if (alpha.equalsIgnoreCase("ALL")) {
            alpha = QuavidorConstants.ALL;
        }
        return alpha;
    }

    /**
     * Switches the tab look. A value of 0 highlights All and shows a fresh letter index; 1
     * highlights the popular tab and hides the index; any other value changes nothing.
     */
    private void setStyle(int value) {
        if (value == 0) { // For All Artiste
            if (alphabetslist != null) {
                alphabetslist.setVisibility(View.VISIBLE);
                alpha_adapter = new AlphabetListAdapter(ctx, QuavidorConstants.artist_arr);
                alphabetslist.setAdapter(alpha_adapter);
            }
            dialog_all.setTextColor(ContextCompat.getColor(ctx, R.color.white));
            dialog_popular.setTextColor(ContextCompat.getColor(ctx, R.color.black));
            dialog_all.setBackgroundResource(R.drawable.artist_all_tab_layout);
            dialog_popular.setBackgroundResource(R.drawable.artist_popular_tab_layout);
        } else if (value == 1) { // For Top Artiste
            if (alphabetslist != null)
                alphabetslist.setVisibility(View.GONE);
            dialog_all.setTextColor(ContextCompat.getColor(ctx, R.color.black));
            dialog_popular.setTextColor(ContextCompat.getColor(ctx, R.color.white));
            dialog_all.setBackgroundResource(R.drawable.artist_popular_tab_layout);
            dialog_popular.setBackgroundResource(R.drawable.artist_all_tab_layout);
        }
    }

    /**
     * Wires the All, '#' and A to Z cells of the dialog's letter strip to showListBubble, then
     * hides the All and '#' cells. Needs artiste_list_dialog to exist.
     */
    private void setAlphabetClickListener() {
        LinearLayout all = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearAll);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        all.setVisibility(View.GONE);

        LinearLayout hash = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearHash);
        hash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        hash.setVisibility(View.GONE);
        LinearLayout linearA = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearA);
        linearA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearB = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearB);
        linearB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });

        LinearLayout linearC = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearC);
        linearC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearD = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearD);
        linearD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearE = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearE);
        linearE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearF = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearF);
        linearF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearG = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearG);
        linearG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearH = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearH);
        linearH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearI = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearI);
        linearI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearJ = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearJ);
        linearJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearK = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearK);
        linearK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearL = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearL);
        linearL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearM = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearM);
        linearM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearN = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearN);
        linearN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearO = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearO);
        linearO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearP = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearP);
        linearP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearQ = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearQ);
        linearQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearR = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearR);
        linearR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearS = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearS);
        linearS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearT = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearT);
        linearT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearU = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearU);
        linearU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearV = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearV);
        linearV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearW = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearW);
        linearW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearX = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearX);
        linearX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearY = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearY);
        linearY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
        LinearLayout linearZ = (LinearLayout) artiste_list_dialog.findViewById(R.id.linearZ);
        linearZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListBubble(v);
            }
        });
    }

    /**
     * Reloads the dialog from page 0 for the letter whose cell is pressed. It shows the bubble,
     * resets paging, rebuilds the list with only the chosen artists, takes the letter from
     * showListBubbleCommon and fetches from the tab in use.
     */
    public void showListBubble(View v) {
        rowTextView.setVisibility(View.VISIBLE);
        start = 0;
        previousTotal = 0;
        arr_main.clear();
        arr_all.clear();
        generateArrayList();
        // The letter is read while the cell is still pressed; if no cell is pressed, the filter
        // becomes empty.
        str_alphbet = showListBubbleCommon(v, rowTextView);
        if (mFlag) {
            new GetArtisteList().execute(role);
        } else {
            new GetPopularArtisteList().execute(role);
        }
    }

    @Override
    public String showListBubbleCommon(View v, TextView rowTextView) {
        String value = "";
        TextView row_text_view = (TextView) artiste_list_dialog.findViewById(R.id.row_text_view);
        int count = alpha_layout.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup linearLayout = (ViewGroup) alpha_layout.getChildAt(i);
            View mainView = linearLayout.getChildAt(0);
            if (mainView.isPressed()) {
                row_text_view.setText("" + mainView.getTag());
                value = (String) mainView.getTag();
                row_text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.alphabetic_text_size));
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{}, ContextCompat.getDrawable(ctx, R.drawable.pressed));
                mainView.setBackgroundResource(R.drawable.pressed);

            } else {
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{}, ContextCompat.getDrawable(ctx, R.drawable.normal));
                mainView.setBackgroundResource(R.drawable.normal);
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Places the bubble level with the tapped cell, 5 pixels higher: a cell with top 120 gives
        // a top margin of 115.
        params.setMargins(0, v.getTop()
                - Math.round(5), 0, 0);
        row_text_view.setLayoutParams(params);
        row_text_view.setPadding(0, 0, 6, 0);
        row_text_view.setVisibility(View.VISIBLE);
        return value;
    }

    //------------------Remove Data From Grid View Filter

    private void removeDataFromGridFilter(int role, String id1) {
        // Removes the first entry with this id from the given role's list, directly and without
        // done or removed staging, then rebuilds the query and refetches. The role parameter
        // shadows the field, so the chip's own role picks the list.
        if (role == 1) {
            for (int i = 0; i < arrActor.size(); i++) {
                if (arrActor.get(i).getId().equals(id1)) {
                    arrActor.remove(i);
                    break;
                }
            }
        } else if (role == 8) {
            for (int i = 0; i < arrSinger.size(); i++) {
                if (arrSinger.get(i).getId().equals(id1)) {
                    arrSinger.remove(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < arrComposer.size(); i++) {
                if (arrComposer.get(i).getId().equals(id1)) {
                    arrComposer.remove(i);
                    break;
                }
            }
        }
        generateSearchString();
    }

    /**
     * Unchecking in the dialog. A committed pick is only flagged removed, so closing the dialog
     * can restore it; an uncommitted pick is deleted at once. Only the first match is touched.
     */
    private void removeDataFromString(String id, String name) {
        if (role == 1) {
            for (int i = 0; i < arrActor.size(); i++) {
                if (arrActor.get(i).getId().equals(id)) {
                    if (arrActor.get(i).isDone()) {
                        arrActor.get(i).setRemoved(true);
                    } else {
                        arrActor.remove(i);
                    }
                    break;
                }
            }
        } else if (role == 8) {
            for (int i = 0; i < arrSinger.size(); i++) {
                if (arrSinger.get(i).getId().equals(id)) {
                    if (arrSinger.get(i).isDone()) {
                        arrSinger.get(i).setRemoved(true);
                    } else {
                        arrSinger.remove(i);
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < arrComposer.size(); i++) {
                if (arrComposer.get(i).getId().equals(id)) {
                    if (arrComposer.get(i).isDone()) {
                        arrComposer.get(i).setRemoved(true);
                    } else {
                        arrComposer.remove(i);
                    }
                    break;
                }
            }
        }
    }

    //----------- Artist Part
    private void addDataInString(String id, String name) {
        // Checking in the dialog. An id already in the role's list has its removed flag cleared,
        // which restores a staged removal. Otherwise a new pick is appended as selected and not
        // yet done, so the dismiss rollback drops it unless Done commits it.
        boolean flag = true;
        ArtistListPojo pojo = new ArtistListPojo();
        pojo.setSelected(true);
        pojo.setDone(false);
        pojo.setId(id);
        pojo.setName(name);
        pojo.setRole(role);
        if (role == 1) {
            for (int i = 0; i < arrActor.size(); i++) {
                if (arrActor.get(i).getId().equals(id)) {
                    arrActor.get(i).setRemoved(false);
                    flag = false;
                    break;
                }
            }
            if (flag) {
                arrActor.add(pojo);
            }
        } else if (role == 8) {
            for (int i = 0; i < arrSinger.size(); i++) {
                if (arrSinger.get(i).getId().equals(id)) {
                    arrSinger.get(i).setRemoved(false);
                    flag = false;
                    break;
                }
            }
            if (flag) {
                arrSinger.add(pojo);
            }
        } else {
            for (int i = 0; i < arrComposer.size(); i++) {
                if (arrComposer.get(i).getId().equals(id)) {
                    arrComposer.get(i).setRemoved(false);
                    flag = false;
                    break;
                }
            }
            if (flag) {
                arrComposer.add(pojo);
            }
        }
        // Rebuilds the dialog list so the newly chosen artist moves into the chosen block at the
        // top.
        generateArrayList();
    }

    /**
     * Rollback run on every dialog dismissal for the current role. It clears removed flags and
     * deletes entries never marked done, walking backward so deletions don't shift indexes not yet
     * visited, then refreshes the count badge.
     */
    private void removeFromArray() {
        if (role == 1) {
            if (arrActor != null && arrActor.size() > 0) {
                for (int i = arrActor.size() - 1; i >= 0; i--) {
                    arrActor.get(i).setRemoved(false);
                    if (!arrActor.get(i).isDone()) {
                        arrActor.remove(i);
                    }
                }
            }
        } else if (role == 8) {
            if (arrSinger != null && arrSinger.size() > 0) {
                for (int i = arrSinger.size() - 1; i >= 0; i--) {
                    arrSinger.get(i).setRemoved(false);
                    if (!arrSinger.get(i).isDone()) {
                        arrSinger.remove(i);
                    }
                }
            }
        } else {
            if (arrComposer != null && arrComposer.size() > 0) {
                for (int i = arrComposer.size() - 1; i >= 0; i--) {
                    arrComposer.get(i).setRemoved(false);
                    if (!arrComposer.get(i).isDone()) {
                        arrComposer.remove(i);
                    }
                }
            }
        }
        addCountInLayout();
    }

    /**
     * Commit for the current role. It marks every entry done and deletes those flagged removed,
     * walking backward so deletions keep indexes valid, then shows the remaining count on the role
     * picker's badge, hidden at zero. For example, three picks with one flagged removed leave 2 on
     * the badge. The badge views come from DisplayDialog.
     */
    private void addCountInLayout() {
        if (role == 1) {
            if (arrActor != null && arrActor.size() > 0) {
                for (int i = arrActor.size() - 1; i >= 0; i--) {
                    arrActor.get(i).setDone(true);
                    if (arrActor.get(i).isRemoved()) {
                        arrActor.remove(i);
                    }
                }
                actor_count.setVisibility(View.VISIBLE);
                actor_count.setText(arrActor.size() + "");
                if (arrActor.size() == 0) {
                    actor_count.setVisibility(View.GONE);
                }
            } else {
                actor_count.setVisibility(View.GONE);
            }
        } else if (role == 8) {
            if (arrSinger != null && arrSinger.size() > 0) {
                for (int i = arrSinger.size() - 1; i >= 0; i--) {
                    arrSinger.get(i).setDone(true);
                    if (arrSinger.get(i).isRemoved()) {
                        arrSinger.remove(i);
                    }
                }
                singer_count.setVisibility(arrSinger.size() > 0 ? View.VISIBLE : View.GONE);
                singer_count.setText(arrSinger.size() + "");
            } else {
                singer_count.setVisibility(View.GONE);
            }
        } else {
            if (arrComposer != null && arrComposer.size() > 0) {
                for (int i = arrComposer.size() - 1; i >= 0; i--) {
                    arrComposer.get(i).setDone(true);
                    if (arrComposer.get(i).isRemoved()) {
                        arrComposer.remove(i);
                    }
                    composer_count.setVisibility(arrComposer.size() > 0 ? View.VISIBLE : View.GONE);
                    composer_count.setText(arrComposer.size() + "");
                }
            } else {
                composer_count.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Encodes the chosen artists as comma-separated ids per role, each group ending in its role
     * marker and groups joined by '|', and collects the names alongside, comma-separated. Example:
     * actors 10 and 11 and singer 20 give '10,11~1|20~8'. It then clears the loaded songs, resets
     * paging, refetches and rebuilds the chip grid.
     */
    private void generateSearchString() {
        search_string = "";
        search_artist_name = "";
        if (arrActor != null && arrActor.size() > 0) {
            for (int i = 0; i < arrActor.size(); i++) {
                search_string += arrActor.get(i).getId() + ",";
                search_artist_name += arrActor.get(i).getName() + ",";
            }
            // Drops the trailing comma before adding the marker: '10,11,' becomes '10,11~1|'.
            search_string = search_string.substring(0, search_string.length() - 1) + "~1|";
        }
        if (arrSinger != null && arrSinger.size() > 0) {
            for (int i = 0; i < arrSinger.size(); i++) {
                search_string += arrSinger.get(i).getId() + ",";
                search_artist_name += arrSinger.get(i).getName() + ",";
            }
            search_string = search_string.substring(0, search_string.length() - 1) + "~8|";
        }
        if (arrComposer != null && arrComposer.size() > 0) {
            for (int i = 0; i < arrComposer.size(); i++) {
                search_string += arrComposer.get(i).getId() + ",";
                search_artist_name += arrComposer.get(i).getName() + ",";
            }
            search_string = search_string.substring(0, search_string.length() - 1) + "~2|";
        }
        // When any group is present, the last '|' and the last name comma are cut; with no group,
        // both strings stay empty.
        if (!search_string.equals("")) {
            search_string = search_string.substring(0, search_string.length() - 1);
            search_artist_name = search_artist_name.substring(0, search_artist_name.length() - 1);
        }
        if (arrdata != null) {
            arrdata.clear();
        }
        // Resetting start makes the next result replace the song list instead of appending to it.
        start = 0;
        previousTotal = 0;
        new GetArtistSongList().execute();
        getArtistNameIdArray();
    }

    /**
     * Rebuilds the chip grid from the three role lists in actor, singer, composer order. Both
     * lists receive the same objects, so a grid position maps to the same artist in each.
     */
    private void getArtistNameIdArray() {
        artistNameArr = new ArrayList<>();
        artistIDsArr = new ArrayList<>();
        if (arrActor != null) {
            artistNameArr.addAll(arrActor);
            artistIDsArr.addAll(arrActor);
        }
        if (arrSinger != null) {
            artistNameArr.addAll(arrSinger);
            artistIDsArr.addAll(arrSinger);
        }
        if (arrComposer != null) {
            artistNameArr.addAll(arrComposer);
            artistIDsArr.addAll(arrComposer);
        }
        ArtistRowGridAdapter adapter = new ArtistRowGridAdapter(this, artistNameArr);
        artistGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the dialog list arr_all: the role's chosen, not-removed artists first, then the
     * fetched artists that are not chosen, so no artist appears twice. Ids are joined as ',10,11,'
     * so that a lookup for ',1,' cannot match inside 11. Each fetched artist's selected flag is
     * updated to match.
     */
    private void generateArrayList() {
        arr_all.clear();
        String id = ",";
        if (role == 1) {
            if (arrActor != null && arrActor.size() > 0) {
                for (int i = 0; i < arrActor.size(); i++) {
                    if (!arrActor.get(i).isRemoved()) {
                        id += arrActor.get(i).getId() + ",";
                        arr_all.add(arrActor.get(i));
                    }
                }
            }
        } else if (role == 8) {
            if (arrSinger != null && arrSinger.size() > 0) {
                for (int i = 0; i < arrSinger.size(); i++) {
                    if (!arrSinger.get(i).isRemoved()) {
                        id += arrSinger.get(i).getId() + ",";
                        arr_all.add(arrSinger.get(i));
                    }
                }
            }
        } else {
            if (arrComposer != null && arrComposer.size() > 0) {
                for (int i = 0; i < arrComposer.size(); i++) {
                    if (!arrComposer.get(i).isRemoved()) {
                        id += arrComposer.get(i).getId() + ",";
                        arr_all.add(arrComposer.get(i));
                    }
                }
            }
        }
        for (int i = 0; i < arr_main.size(); i++) {
            if (id.contains("," + arr_main.get(i).getId() + ",")) {
                arr_main.get(i).setSelected(true);
            } else {
                arr_main.get(i).setSelected(false);
            }
        }

        for (int i = 0; i < arr_main.size(); i++) {
            if (!arr_main.get(i).isSelected()) {
                arr_all.add(arr_main.get(i));
            }
        }
        setAdapterArtiste(arr_all);
    }

    /**
     * Replaces the dialog adapter with one over the given list. Before the dialog's list view
     * exists, only the field is updated.
     */
    private void setAdapterArtiste(ArrayList<ArtistListPojo> arr_all) {
        adapter = new ArtistListAdapter(ctx, arr_all);
        if (mRecyclerViewDialog != null) {
            mRecyclerViewDialog.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles playback for the tapped song. It reads the album index and song from the view tags
     * and resets the previous icon. It then pauses the song if it was playing, or marks it as the
     * only playing song, updating the icons and the mini-player seek bar before handing off to
     * playPauseButtonClickListener.
     */
    private void playMP3Song(ImageView iv, View v) {
        // Every view routed here must carry an Integer under R.string.key and the song under
        // R.string.data.
        int albumIndex = (Integer) v.getTag(R.string.key);
        data_playing = (MP3HindiSongListPojo) v.getTag(R.string.data);
        if (previous_view != null) {
            previous_view.setImageResource(R.mipmap.play_icon);
            ((NotifyAdapterInterface) ctx).notifyAdapter();

        }
        if (data_playing.is_playing()) {
            saveIntoPrefs("playing_song_type", "");
            iv.setImageResource(R.mipmap.play_icon);
            seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
            data_playing.setIs_playing(false);
            ((NotifyAdapterInterface) ctx).notifyAdapter();
        } else {
            // Clears every flag first, so only one song shows as playing.
            for (int i = 0; i < arrdata.size(); i++) {
                arrdata.get(i).setIs_playing(false);
            }
            saveIntoPrefs("playing_song_type", "");
            data_playing.setIs_playing(true);
            seekbar.setBackgroundResource(R.mipmap.pause_icon_miniplayer);
            iv.setImageResource(R.mipmap.pause_icon);
            ((NotifyAdapterInterface) ctx).notifyAdapter();
        }
        previous_view = iv;
        seekbar.setVisibility(View.VISIBLE);
        playPauseButtonClickListener(c_type, iv, seekbar, data_playing.getIsrc(), data_playing.getSong_id(), data_playing, albumIndex);
    }

    /**
     * Fetches one page of songs for search_string from offset start with LIMIT, stores the parsed
     * response in the shared basePojo, then merges it into arrdata on the main thread.
     */
    class GetArtistSongList extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = QuavidorDialogs.showLoading(SearchArtistSongListActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            Gson gson = new Gson();
            // Builds artistsong?id=...&start=...&limit=...; it runs on the background thread and
            // reads start and search_string as they are at that moment.
            basePojo = gson.fromJson(getAsyncTaskData(QuavidorConstants.BASE_URL + "artistsong?id=" + search_string + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT), Mp3ArtistPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (basePojo != null) {
                if (basePojo.getData().getList() != null) {
                    // A later page, with songs already loaded, is appended and only its new rows
                    // are announced. Otherwise arrdata is replaced by the response list and the
                    // adapter is rebuilt. Example: with 20 loaded and 20 more arriving, rows 20 to
                    // 39 are inserted.
                    if (arrdata.size() > 0 && start > 0) {
                        int oldSize = arrdata.size();
                        arrdata.addAll(basePojo.getData().getList());
                        mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                    } else {
                        arrdata.clear();
                        // arrdata now refers to the response's own list, so later pages append to
                        // it.
                        arrdata = basePojo.getData().getList();
                        setAdapter(arrdata);
                        previousTotal = 0;
                    }
                }
                if (basePojo.getStatus()) {
                    total_songs.setText(basePojo.getData().getCount() + " Songs");
                    if (basePojo.getData().getCount() > 0) {
                        mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() - mAdapter.getItemCount());
                        // Paging is enabled only when the reported count reaches at least one full
                        // page.
                        if (basePojo.getData().getCount() >= QuavidorConstants.LIMIT) {
                            addScrollListener();
                        }
                        // Up to five chips let the grid wrap its content; more chips get the fixed
                        // height from the artist_layout_height integer.
                        if (artistNameArr.size() <= 5) {
                            ViewGroup.LayoutParams params = artistGrid.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            artistGrid.setLayoutParams(params);
                        } else if (artistNameArr.size() > 5) {
                            ViewGroup.LayoutParams params = artistGrid.getLayoutParams();
                            params.height = getResources().getInteger(R.integer.artist_layout_height);
                            artistGrid.setLayoutParams(params);
                        }
                    } else {
                        // A count of zero or less resets paging and removes the song list's scroll
                        // listeners; the no-data toast shows only for exactly zero.
                        start = 0;
                        previousTotal = 0;
                        mRecyclerView.clearOnScrollListeners();
                        if (basePojo.getData().getCount() == 0)
                            Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //------------ If Response Error Message
                    dialog.displayCommonDialog(basePojo.getError());
                }
            } else {
                // A null parse result shows the configured server error.
                dialog.displayCommonDialog(getAppConfigJson().getServer_error());
            }
        }
    }

    /**
     * Loads one page of all artists for the role passed to execute, filtered by str_alphbet and
     * the D_TYPE preference. It then either opens the artist dialog or adds the page to it.
     */
    private class GetArtisteList extends AsyncTask<Integer, Integer, Void> {
        private ArtistPojo basePojo;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Without a connection, only the message is shown and no progress dialog appears. The
            // request still runs, and onPostExecute ignores its result while the device is still
            // offline.
            if (!cd.isConnectingToInternet()) {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
            } else {
                super.onPreExecute();
                progressDialog = QuavidorDialogs.showLoading(ctx);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if (isCancelled()) {
                return null;
            }
            // A dialog that is built but hidden means a fresh opening, so paging and the letter
            // restart.
            if (dialog_object) {
                if (!artiste_list_dialog.isShowing()) {
                    start = 0;
                    str_alphbet = "";
                }
            }
            Gson gson = new Gson();
            // The request carries role, offset, ARTIST_LIMIT, the stored D_TYPE preference and the
            // letter; an empty letter sends alpha with no value.
            basePojo = gson.fromJson(getAsyncTaskData(QuavidorConstants.BASE_URL + "artist?role=" + params[0] + "&start=" + start + "&limit=" + QuavidorConstants.ARTIST_LIMIT + "&d_type=" + getIntFromPrefs(QuavidorConstants.D_TYPE)
                    + "&alpha=" + str_alphbet), ArtistPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (rowTextView != null) {
                rowTextView.setVisibility(View.GONE);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // Here the count is checked before the status, unlike in the popular task.
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getStatus()) {
                            if (dialog_object) {
                                // Fresh opening: drops artists left from the last session before
                                // adding this page.
                                if (!artiste_list_dialog.isShowing()) {
                                    arr_main.clear();
                                }
                            }
                            if (basePojo.getData().getList() != null) {
                                // Appends to an existing list, otherwise takes the response list
                                // itself.
                                if (arr_main.size() > 0) {
                                    arr_main.addAll(basePojo.getData().getList());
                                } else {
                                    arr_main = basePojo.getData().getList();
                                }
                            }
                            generateArrayList();
                            if (dialog_object) {
                                // If the dialog is hidden or was never built, it is opened with
                                // the paging state reset. If it is already showing, the list is
                                // rebuilt and the scroll spot restored.
                                if (!artiste_list_dialog.isShowing()) {
                                    loading = false;
                                    previousTotal = 0;
                                    displayDialog();
                                } else {
                                    setAdapterArtiste(arr_all);
                                    mRecyclerViewDialog.scrollToPosition(firstVisibleItemPosition);
                                    addScrollListnerDialog();
                                }
                            } else {
                                displayDialog();
                            }
                        } else {
                            //------------ If Response Error Message
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // No artists: paging resets, the dialog list stops paging and returns to
                        // the top.
                        firstVisibleItemPosition = 0;
                        start = 0;
                        mRecyclerViewDialog.clearOnScrollListeners();
                        mRecyclerViewDialog.scrollToPosition(0);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();

                    }
                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            }
        }
    }

    /**
     * Same flow as GetArtisteList, but for the popular ordering (the order parameter). Used by the
     * role-picker rows, the popular tab, and letter taps while that tab is active.
     */
    private class GetPopularArtisteList extends AsyncTask<Integer, Integer, Void> {
        private ArtistPojo basePojo;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Offline, no progress dialog is shown, and onPostExecute ignores the result.
            if (!cd.isConnectingToInternet()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                super.onPreExecute();
                progressDialog = QuavidorDialogs.showLoading(ctx);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if (isCancelled()) {
                return null;
            }
            if (dialog_object) {
                if (!artiste_list_dialog.isShowing()) {
                    start = 0;
                    str_alphbet = "";
                }
            }
            Gson gson = new Gson();
            basePojo = gson.fromJson(getAsyncTaskData(QuavidorConstants.BASE_URL + "artist?role=" + params[0] + "&start=" + start + "&limit=" + QuavidorConstants.ARTIST_LIMIT + "&d_type=" + getIntFromPrefs(QuavidorConstants.D_TYPE) + "&order=" + QuavidorConstants.ORDER
                    + "&alpha=" + str_alphbet), ArtistPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (rowTextView != null) {
                rowTextView.setVisibility(View.GONE);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // The status is checked before the count, so a failed status shows the
                    // server's error text.
                    if (basePojo.getStatus()) {
                        if (basePojo.getData().getCount() > 0) {
                            if (dialog_object) {
                                if (!artiste_list_dialog.isShowing()) {
                                    arr_main.clear();
                                }
                            }
                            if (basePojo.getData().getList() != null) {
                                if (arr_main.size() > 0) {
                                    arr_main.addAll(basePojo.getData().getList());
                                } else {
                                    arr_main = basePojo.getData().getList();
                                }
                            }
                            generateArrayList();
                            if (dialog_object) {
                                if (!artiste_list_dialog.isShowing()) {
                                    loading = false;
                                    previousTotal = 0;
                                    displayDialog();
                                } else {
                                    setAdapterArtiste(arr_all);
                                    mRecyclerViewDialog.scrollToPosition(firstVisibleItemPosition);
                                    addScrollListnerDialog();
                                }
                            } else {
                                displayDialog();
                            }
                        } else {
                            firstVisibleItemPosition = 0;
                            start = 0;
                            // Paging reached the end of the artiste list in the dialog
                            if (mRecyclerViewDialog != null) {
                                mRecyclerViewDialog.clearOnScrollListeners();
                                mRecyclerViewDialog.scrollToPosition(0);
                            }
                            Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            }
        }
    }

    /**
     * Free-text artist search for the dialog. The role and encoded text are fixed when the task is
     * created, so later role changes don't alter a search already started.
     */
    private class SearchArtisteList extends AsyncTask<Void, Void, Void> {
        private ArtistPojo basePojo;
        ProgressDialog progressDialog;
        int role;
        String artistText;

        public SearchArtisteList(int role, String artistText) {
            this.role = role;
            this.artistText = artistText;
        }

        @Override
        protected void onPreExecute() {
            // Nothing is shown offline, and onPostExecute then ignores the result.
            if (cd.isConnectingToInternet()) {
                super.onPreExecute();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            Gson gson = new Gson();
            // Uses the search-specific fetch helper, passing type, content type, the query, the
            // role as criteria and a fixed mode.
            basePojo = gson.fromJson(getAsyncTaskDataArtisteSearch(QuavidorConstants.BASE_URL + "search?type=search&ctype=" + QuavidorConstants.Artist + "&query=" + artistText + "&criteria=" + role + "&mode=hindi"), ArtistPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // Only a successful, non-empty result replaces the list. The dialog then shows
                    // the results in the order returned, without the chosen artists pinned on top;
                    // a result with no artists leaves the list unchanged.
                    if (basePojo.getStatus() && basePojo.getData().getCount() > 0) {
                        arr_main.clear();
                        if (basePojo.getData().getList() != null) {
                            arr_main = basePojo.getData().getList();
                        }
                        adapter = new ArtistListAdapter(ctx, arr_main);
                        mRecyclerViewDialog.setAdapter(adapter);
                    }
                }
            }
        }
    }
}
