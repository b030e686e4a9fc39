/*
 * Lets the user pick actors (role 1), singers (role 8) and music directors (role 2) from paged
 * lists fetched over HTTP, then opens a song search for the picks. Tapping a role row clears the
 * fetched rows and starts GetPopularArtisteList. Its onPostExecute merges the page into arr_main,
 * and generateArrayList builds arr_all with the role's picks first and then the unpicked fetched
 * rows. displayDialog then shows that list in a dialog with Popular and All tabs, an alphabet
 * filter and a search box. Picks live in arrActor, arrSinger and arrComposer with done and removed
 * flags: Done commits them, and dismissing the dialog drops anything not committed. The tasks, the
 * scroll listener and the click handlers share role, start, str_alphbet, mFlag and the paging
 * counters, all on one fragment instance.
 */
package com.quavidor.musicstore.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.Mp3HindiLandingActivity;
import com.quavidor.musicstore.activity.SearchArtistSongListActivity;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.pojo.ArtistListPojo;
import com.quavidor.musicstore.pojo.ArtistPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;
import com.quavidor.musicstore.views.CustomTextView;

import java.util.ArrayList;

public class Mp3HindiArtistFragment extends Fragment
{

    /**
     * Root of the inflated layout, created in onCreateView and returned to the framework.
     */
    private View view;

    /**
     * Host activity, cast in onCreateView, so the fragment needs Mp3HindiLandingActivity as its
     * host. It supplies the prefs, the HTTP fetch helpers, the config texts and the keyboard
     * helpers.
     */
    private Mp3HindiLandingActivity ctx;

    /**
     * The three role rows. Each sets role, clears the fetched rows and loads that role's popular
     * page, which opens the dialog.
     */
    private LinearLayout mp3hindi_artist_ActorLL, mp3hindi_artist_SingerLL, mp3hindi_artist_musicLL;

    /**
     * Badges showing how many committed picks each role has. addCountInLayout hides a badge when
     * its role has no picks.
     */
    private CustomTextView actor_count, singer_count, composer_count;

    /**
     * List inside the artist dialog. It is null until displayDialog first runs, which is why
     * setAdapter checks it.
     */
    private RecyclerView mRecyclerView;

    /**
     * Replaced with a new instance by every setAdapter call and by each search result, not updated
     * in place.
     */
    private ArtistListAdapter adapter;

    /**
     * Checked before a loader is shown and again before any fetched result is handled.
     */
    private ConnectionDetector cd;

    /**
     * Shows server errors and the message for a search with no picks.
     */
    private QuavidorDialogs dialog;

    /**
     * Current role code: 1 actor, 8 singer, and any other value is handled as music director by
     * the else branches. It is sent as the role query value and as the search criteria.
     */
    private int role;

    /**
     * The bold face marks rows that are picked and the normal face marks the rest, both in binding
     * and on click.
     */
    private Typeface face_normal, face_bold;

    /*Lazy loading*/

    private int visibleItemCount, totalItemCount, firstVisibleItemPosition = 0;

    /**
     * With a threshold of 1, a page is requested once the items left below the visible window are
     * at most the first visible index plus 1.
     */
    private int visibleThreshold = 1; // Threshold

    /**
     * True while a requested page is outstanding. The scroll listener clears it once the item
     * count grows past previousTotal.
     */
    private boolean loading = true;

    /**
     * Item count recorded when the last page arrived. It is reset to 0 whenever the list restarts
     * from the first page.
     */
    private int previousTotal = 0;

    /**
     * Offset sent as the start query value. It grows by ARTIST_LIMIT per page and goes back to 0
     * on a new letter, tab, search or empty page.
     */
    private int start = 0;
    
    /**
     * Set once displayDialog has built artiste_dialog. The tasks use it to tell "dialog exists but
     * is hidden", which means a fresh load from offset 0, apart from "dialog open", which means
     * refresh in place.
     */
    boolean dialog_object = false;

    /**
     * arr_main holds the fetched rows across pages. arrActor, arrSinger and arrComposer hold the
     * picks per role, and arr_all is the list actually shown.
     */
    private ArrayList<ArtistListPojo> arr_main, arrActor, arrSinger, arrComposer, arr_all;

    /**
     * search_string is filled by generateSearchString. from is the caller's "from" extra, passed
     * on to the search activity.
     */
    private String search_string = "", from;

    /**
     * Letter filter sent as the alpha query value; an empty value sends no letter.
     */
    private String str_alphbet = "";
    
    /**
     * Comma-joined names of all picks, built alongside search_string.
     */
    private String search_artist_name = "";

    private boolean fragmentOnCreated = false;

    /**
     * True while the All tab is active and false for Popular. It decides which task letter taps,
     * paging and a cleared search box run.
     */
    private boolean mFlag = false;

    /**
     * Set once a search of three or more characters has run, so that emptying the box afterwards
     * reloads the tab's list.
     */
    private boolean text_changed = false;

    /*Custom Artist Dialog*/

    private Dialog artiste_dialog;

    /**
     * Tab labels of the dialog; setStyle swaps their colours and backgrounds.
     */
    private CustomTextView dialog_all, dialog_popular;

    /**
     * Letter bubble beside the alphabet, hidden again after each All or Popular load completes.
     */
    private TextView rowTextView;

    private EditText search_artist_song;

    /**
     * Alphabet list, shown only on the All tab by setStyle.
     */
    private ListView alphabetslist;

    private LinearLayout alpha_layout;

    /**
     * Tracks the highlighted letter through setSelectedIndex. A fresh instance clears the
     * highlight.
     */
    private AlphabetListAdapter alpha_adapter;
    
    /**
     * Builds the screen and wires the role rows and the search button. Nothing is fetched until a
     * role row is tapped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        view = inflater.inflate(R.layout.mp3_hindi_artist, container, false);

        // Read from the host activity's intent. A null value becomes "" so the extra passed on
        // later is a non-null string.
        from = getActivity().getIntent().getStringExtra("from");

        if (from == null)
            from = "";

        ctx = (Mp3HindiLandingActivity) getActivity();

        // Both faces are loaded once per view creation and reused by every row binding.
        face_normal = Typeface.createFromAsset(ctx.getAssets(), "fonts/SourceSansPro_Regular.otf");

        face_bold = Typeface.createFromAsset(ctx.getAssets(), "fonts/SourceSansPro_Semibold.otf");

        cd = new ConnectionDetector(getActivity());

        dialog = new QuavidorDialogs(getActivity());

        actor_count = (CustomTextView) view.findViewById(R.id.actor_count);

        singer_count = (CustomTextView) view.findViewById(R.id.singer_count);

        composer_count = (CustomTextView) view.findViewById(R.id.composer_count);

        TextView search = (TextView) view.findViewById(R.id.mp3Hindi_artist_search);

        search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Builds the combined search string from all three roles' picks and opens the
                // search activity, or shows a message if nothing is picked.
                generateSearchString();
            }
        });

        // These lists are created with the view, so picks persist across dialog openings and role
        // switches for as long as this view exists.
        arr_main = new ArrayList<ArtistListPojo>();

        arr_all = new ArrayList<ArtistListPojo>();

        arrActor = new ArrayList<ArtistListPojo>();

        arrSinger = new ArrayList<ArtistListPojo>();

        arrComposer = new ArrayList<ArtistListPojo>();

        mp3hindi_artist_musicLL = (LinearLayout) view.findViewById(R.id.mp3hindi_artist_musicLL);

        mp3hindi_artist_SingerLL = (LinearLayout) view.findViewById(R.id.mp3hindi_artist_SingerLL);

        mp3hindi_artist_ActorLL = (LinearLayout) view.findViewById(R.id.mp3hindi_artist_ActorLL);

        mp3hindi_artist_ActorLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Role is set before the task starts, because the task's URL and generateArrayList
                // both read it.
                role = 1;
                
                // Clearing first means the first page of the new role replaces the previous role's
                // rows instead of being appended to them.
                arr_main.clear();

                new GetPopularArtisteList().execute(role);
            }
        });

        mp3hindi_artist_SingerLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                role = 8;
                
                arr_main.clear();

                new GetPopularArtisteList().execute(role);
            }
        });

        mp3hindi_artist_musicLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                role = 2;
                
                arr_main.clear();

                new GetPopularArtisteList().execute(role);
            }
        });

        return view;
    }

    // region**************** Artist selection dialog ******************

    /**
     * Display the artist selection dialog
     */
    private void displayDialog()
    {

        // A new Dialog and new views are built on every call. Setting dialog_object lets later
        // task results refresh this dialog rather than open another one.
        artiste_dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        artiste_dialog.setContentView(R.layout.artist_data_dialog);

        dialog_object = true;

        mRecyclerView = (RecyclerView) artiste_dialog.findViewById(R.id.mp3songs_artistdialog_recycler);

        TextView done = (TextView) artiste_dialog.findViewById(R.id.dialog_done);

        CustomTextView artistdialog_header = (CustomTextView) artiste_dialog.findViewById(R.id.artistdialog_header);

        dialog_all = (CustomTextView) artiste_dialog.findViewById(R.id.artist_dialog_alltext);

        dialog_popular = (CustomTextView) artiste_dialog.findViewById(R.id.artist_dialog_populartext);

        ImageView close = (ImageView) artiste_dialog.findViewById(R.id.close_dialog);

        final LinearLayout dialog_doneLL = (LinearLayout) artiste_dialog.findViewById(R.id.dialog_doneLL);

        search_artist_song = (EditText) artiste_dialog.findViewById(R.id.search_artist_song);

        // The activity attaches its keyboard-done handling to the search box.
        final EditText layout = search_artist_song;

        if(ctx!=null)
            ctx.softKeyboardDoneClickListener(layout);

        rowTextView = (TextView) artiste_dialog.findViewById(R.id.row_text_view);

        alphabetslist = (ListView) artiste_dialog.findViewById(R.id.mp3_landing_list);

        alpha_layout = (LinearLayout) artiste_dialog.findViewById(R.id.alpha_layout);

        // Alphabet entries come from QuavidorConstants.artist_arr, and a tapped position indexes
        // the same array.
        alpha_adapter = new AlphabetListAdapter(ctx, QuavidorConstants.artist_arr);

        alphabetslist.setVisibility(View.VISIBLE);

        alphabetslist.setAdapter(alpha_adapter);

        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores the tapped letter in lower case as the filter, clears the fetched rows
                // and the shown list, and re-adds the picks through generateArrayList. It then
                // restarts paging at offset 0 and reloads the tab that is currently active.
                str_alphbet = QuavidorConstants.artist_arr[position].toLowerCase();
                alpha_adapter.setSelectedIndex(position);
                arr_main.clear();
                arr_all.clear();
                generateArrayList();
                start = 0;
                previousTotal = 0;
                if (mFlag)
                {
                    new GetAllArtisteList().execute(role);
                } else
                {
                    new GetPopularArtisteList().execute(role);
                }
                // Moves the letter bubble next to the tapped row.
                ctx.setBubblePositionforArtiste(view, rowTextView, position);
            }
        });

        // The dialog opens on the Popular tab. setStyle(1) hides the alphabet list that was made
        // visible just above.
        mFlag = false;
        setStyle(1);

        // Pan mode moves the dialog content up instead of resizing it when the keyboard opens.
        artiste_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        final View rootView = artiste_dialog.findViewById(R.id.root_view_artist);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {

            /* ---- If the height difference exceeds artist_height the soft keyboard is considered open, otherwise closed ----*/

                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > getResources().getInteger(R.integer.artist_height))
                {
                    dialog_doneLL.setVisibility(View.GONE);
                } else
                {
                    dialog_doneLL.setVisibility(View.VISIBLE);
                }
            }
        });

        // All tab: popular_AllClick resets paging, the filter and the search box before the fetch.
        // A fresh alphabet adapter clears any highlighted letter.
        dialog_all.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                popular_AllClick(true, 0);
                new GetAllArtisteList().execute(role);
                alpha_adapter = new AlphabetListAdapter(ctx, QuavidorConstants.artist_arr);
                alphabetslist.setAdapter(alpha_adapter);
                addScrollListner();
            }
        });

        // Popular tab: same reset with Popular styling, then the popular list is fetched from
        // offset 0.
        dialog_popular.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                popular_AllClick(false, 1);
                new GetPopularArtisteList().execute(role);
                addScrollListner();
            }
        });

        search_artist_song.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void afterTextChanged(Editable s)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                // When the search box is emptied after a search (text_changed), the current tab's
                // list is reloaded from scratch. The All tab is used when mFlag is set, otherwise
                // the Popular tab. Three or more letters search the role's artistes.
                if (mFlag && text_changed && search_artist_song.getText().toString().trim().equals(""))
                {
                    text_changed = false;
                    arr_main.clear();
                    new GetAllArtisteList().execute(role);
                } else if (text_changed && search_artist_song.getText().toString().trim().equals(""))
                {
                    text_changed = false;
                    arr_main.clear();
                    new GetPopularArtisteList().execute(role);
                } else if (search_artist_song.getText().toString().trim().length() > 2)
                {
                    text_changed = true;
                    // The trimmed query is URI-encoded before it goes into the URL. Each keystroke
                    // that leaves more than two characters starts a new search task.
                    new SearchArtisteList(role, Uri.encode(search_artist_song.getText().toString().trim())).execute();
                }
            }
        });

        // The header follows the role code, and any code other than 1 or 8 is titled Music
        // Directors.
        if (role == 1)
            artistdialog_header.setText("Actors");
        else if (role == 8)
            artistdialog_header.setText("Singers");
        else
            artistdialog_header.setText("Music Directors");

        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);

        // Done commits the picks: addCountInLayout marks every pending entry done, drops those
        // flagged removed and updates the badge. The dismiss then runs removeFromArray, which
        // finds nothing uncommitted left to drop.
        done.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                addCountInLayout();
                artiste_dialog.dismiss();
            }
        });

        // Close dismisses without committing, so onDismiss rolls the role's picks back to the last
        // Done.
        close.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                artiste_dialog.dismiss();
                ctx.hideSoftKeyboard();
            }
        });

        // Runs for every dismissal, including the back key. removeFromArray drops picks made since
        // the last Done and restores committed picks that were unchecked.
        artiste_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                removeFromArray();
                ctx.hideSoftKeyboard();
            }
        });

        // arr_all was already built by the task's generateArrayList just before this method was
        // called.
        setAdapter(arr_all);

        // Restores the position saved by the scroll listener. It is 0 after an empty page reset
        // it.
        mRecyclerView.scrollToPosition(firstVisibleItemPosition);

        addScrollListner();

        artiste_dialog.show();
    }

    // ********* Switch between all and popular artist lists ***********

    private void popular_AllClick(boolean flag, int style)
    {
        // Switches tab state: flag sets mFlag and style picks the tab look. It also zeroes the
        // paging counters and the letter filter and clears the fetched rows.
        mFlag = flag;
        start = 0;
        
        previousTotal = 0;
        totalItemCount = 0;
        visibleItemCount = 0;
        str_alphbet = "";
        setStyle(style);
        arr_main.clear();
        // text_changed is cleared before the box is emptied. setText("") then fires the watcher
        // with empty text, and neither reload branch starts a task.
        text_changed = false;
        search_artist_song.setText("");
    }

    /**
     * Maps "#" to QuavidorConstants.SPECIAL and "all" in any case to QuavidorConstants.ALL, and
     * returns any other letter unchanged.
     */
    public String convertAlphabet(String string)
    {

        if (string.equals("#"))
            string = QuavidorConstants.SPECIAL;
        else if (string.equalsIgnoreCase("ALL"))
            string = QuavidorConstants.ALL;

        return string;
    }

    /**
     * Style 0 is the All tab: the alphabet is shown with a fresh adapter and All gets the
     * highlighted colours and background. Style 1 is Popular and hides the alphabet. Any other
     * value changes nothing.
     */
    private void setStyle(int flag)
    {

        if (flag == 0)
        {
            if (alphabetslist != null)
            {
                alphabetslist.setVisibility(View.VISIBLE);
                alpha_adapter = new AlphabetListAdapter(ctx, QuavidorConstants.artist_arr);
                alphabetslist.setAdapter(alpha_adapter);
            }

            dialog_all.setTextColor(ContextCompat.getColor(ctx, R.color.white));
            dialog_popular.setTextColor(ContextCompat.getColor(ctx, R.color.black));

            dialog_all.setBackgroundResource(R.drawable.artist_all_tab_layout);
            dialog_popular.setBackgroundResource(R.drawable.artist_popular_tab_layout);
        } else if (flag == 1)
        {
            if (alphabetslist != null)
                alphabetslist.setVisibility(View.GONE);

            dialog_all.setTextColor(ContextCompat.getColor(ctx, R.color.black));
            dialog_popular.setTextColor(ContextCompat.getColor(ctx, R.color.white));

            dialog_all.setBackgroundResource(R.drawable.artist_popular_tab_layout);
            dialog_popular.setBackgroundResource(R.drawable.artist_all_tab_layout);
        }
    }

    /* Show alphabet bubble*/

    public void showListBubble(View view)
    {
        
        // Empties the search box and hides the keyboard before the letter reload.
        search_artist_song.setText("");
        if(ctx!=null)
            ctx.hideSoftKeyboard();
        rowTextView.setVisibility(View.VISIBLE);
        // Restarts paging from offset 0 and places the bubble. It then clears both lists and
        // reloads the active tab, just like a tap in the alphabet list.
        start = 0;
        previousTotal = 0;
        str_alphbet = showListBubbleCommon(view, rowTextView);
        arr_main.clear();
        arr_all.clear();
        if (mFlag)
        {
            new GetAllArtisteList().execute(role);
        } else
        {
            new GetPopularArtisteList().execute(role);
        }
    }

    /**
     * Positions the bubble with a top margin 5 px above the tapped view's top; a view at top 120
     * gives a margin of 115.
     */
    public String showListBubbleCommon(View view, TextView rowText)
    {
        TextView rowTextView = (TextView) artiste_dialog.findViewById(R.id.row_text_view);
        String alphabet = "";
        int count = alpha_layout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            ((ViewGroup) alpha_layout.getChildAt(i)).getChildAt(0);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, view.getTop() - 5, 0, 0);
        rowTextView.setLayoutParams(params);
        rowTextView.setPadding(0, 0, 6, 0);
        rowTextView.setVisibility(View.VISIBLE);

        return alphabet;
    }

    // endregion****************************************************************

    /**
     * Lazy loading method
     */
    private void addScrollListner()
    {

        // Adds a scroll listener for paging. It records the counts and the first visible position
        // on every scroll, but only downward scrolls (dy > 0) can request a page.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                if (dy > 0)
                {
                    // After a page lands, the item count exceeds previousTotal, so the gate opens
                    // and the new count is remembered. This stops a second request for the same
                    // page.
                    if (loading)
                    {
                        if (totalItemCount > previousTotal)
                        {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // For example, with 20 items, 8 visible and the first visible index 11: 20 - 8
                    // = 12 and 11 + 1 = 12, so 12 <= 12 and the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold))
                    {
                        // End has been reached, load the next page

                        start = start + QuavidorConstants.ARTIST_LIMIT;

                        if (mFlag)
                        {
                            new GetAllArtisteList().execute(role);
                        } else
                        {
                            new GetPopularArtisteList().execute(role);
                        }

                        // Closes the gate until the next page raises the item count.
                        loading = true;
                    }
                }

            }
        });
    }

    // region**************** Add/Remove data from array list ******************
    /**
     * Remove data from array
     */
    private void removeFromArray()
    {

        // Works only on the current role's list. The loop walks backwards so that removing at
        // index i does not shift an entry it has yet to visit.
        if (role == 1)
        {
            if (arrActor != null && arrActor.size() > 0)
            {
                for (int i = arrActor.size() - 1; i >= 0; i--)
                {
                    // A committed entry that was unchecked in this session gets its removed flag
                    // cleared, which restores it. An entry never committed by Done is dropped. For
                    // example, with [A done, B removed but done, C not done] the result is [A, B].
                    arrActor.get(i).setRemoved(false);
                    if (!arrActor.get(i).isDone())
                        arrActor.remove(i);
                }
            }
        } else if (role == 8)
        {
            if (arrSinger != null && arrSinger.size() > 0)
            {
                for (int i = arrSinger.size() - 1; i >= 0; i--)
                {
                    arrSinger.get(i).setRemoved(false);
                    if (!arrSinger.get(i).isDone())
                        arrSinger.remove(i);
                }
            }
        } else
        {
            if (arrComposer != null && arrComposer.size() > 0)
            {
                for (int i = arrComposer.size() - 1; i >= 0; i--)
                {
                    arrComposer.get(i).setRemoved(false);
                    if (!arrComposer.get(i).isDone())
                        arrComposer.remove(i);
                }
            }
        }
        // Updates the badge to match the rolled-back list.
        addCountInLayout();

    }

    /**
     * Add selected artist count
     */
    private void addCountInLayout()
    {

        // Commits the current role's picks. Walking backwards, each entry is marked done and
        // entries flagged removed are dropped. For example, [A, B removed, C] becomes [A done, C
        // done] and the badge reads 2.
        if (role == 1)
        {
            if (arrActor != null && arrActor.size() > 0)
            {
                for (int i = arrActor.size() - 1; i >= 0; i--)
                {
                    arrActor.get(i).setDone(true);
                    if (arrActor.get(i).isRemoved())
                        arrActor.remove(i);
                }
                actor_count.setVisibility(arrActor.size() > 0 ? View.VISIBLE : View.GONE);
                actor_count.setText("" + arrActor.size());
            } else
                actor_count.setVisibility(View.GONE);
        } else if (role == 8)
        {
            if (arrSinger != null && arrSinger.size() > 0)
            {
                for (int i = arrSinger.size() - 1; i >= 0; i--)
                {
                    arrSinger.get(i).setDone(true);
                    if (arrSinger.get(i).isRemoved())
                        arrSinger.remove(i);
                }
                singer_count.setVisibility(arrSinger.size() > 0 ? View.VISIBLE : View.GONE);
                singer_count.setText("" + arrSinger.size());
            } else
                singer_count.setVisibility(View.GONE);
        } else
        {
            if (arrComposer != null && arrComposer.size() > 0)
            {
                for (int i = arrComposer.size() - 1; i >= 0; i--)
                {
                    arrComposer.get(i).setDone(true);
                    if (arrComposer.get(i).isRemoved())
                        arrComposer.remove(i);
                    composer_count.setVisibility(arrComposer.size() > 0 ? View.VISIBLE : View.GONE);
                    composer_count.setText("" + arrComposer.size());
                }
            } else
                composer_count.setVisibility(View.GONE);
        }
    }

    /**
     * Unchecking an artist affects only the first entry with that id in the current role's list. A
     * committed entry is only flagged removed so that closing the dialog can restore it, while an
     * uncommitted one is deleted at once. The shown list is then rebuilt.
     */
    private void removeDataFromString(String id)
    {
        if (role == 1)
        {
            for (int i = 0; i < arrActor.size(); i++)
            {
                if (arrActor.get(i).getId().equals(id))
                {
                    if (arrActor.get(i).isDone())
                        arrActor.get(i).setRemoved(true);
                    else
                        arrActor.remove(i);
                    break;
                }
            }
        } else if (role == 8)
        {
            for (int i = 0; i < arrSinger.size(); i++)
            {
                if (arrSinger.get(i).getId().equals(id))
                {
                    if (arrSinger.get(i).isDone())
                        arrSinger.get(i).setRemoved(true);
                    else
                        arrSinger.remove(i);
                    break;
                }
            }
        } else
        {
            for (int i = 0; i < arrComposer.size(); i++)
            {
                if (arrComposer.get(i).getId().equals(id))
                {
                    if (arrComposer.get(i).isDone())
                        arrComposer.get(i).setRemoved(true);
                    else
                        arrComposer.remove(i);
                    break;
                }
            }
        }
        generateArrayList();
    }

    /**
     * Checking an artist: if the id is already in the role's list, for example committed and then
     * unchecked, only its removed flag is cleared, so no duplicate is added. Otherwise a new entry
     * with done false is added, and it is dropped on dismiss unless Done is pressed.
     */
    private void addDataInString(String id, String name)
    {
        ArtistListPojo pojo = new ArtistListPojo();
        pojo.setSelected(true);
        pojo.setDone(false);
        pojo.setId(id);
        pojo.setName(name);
        pojo.setRole(role);

        boolean flag = true;

        if (role == 1)
        {
            for (int i = 0; i < arrActor.size(); i++)
            {
                if (arrActor.get(i).getId().equals(id))
                {
                    arrActor.get(i).setRemoved(false);
                    flag = false;
                    break;
                }
            }
            if (flag)
                arrActor.add(pojo);
        } else if (role == 8)
        {
            for (int i = 0; i < arrSinger.size(); i++)
            {
                if (arrSinger.get(i).getId().equals(id))
                {
                    arrSinger.get(i).setRemoved(false);
                    flag = false;
                    break;
                }
            }
            if (flag)
                arrSinger.add(pojo);
        } else
        {
            for (int i = 0; i < arrComposer.size(); i++)
            {
                if (arrComposer.get(i).getId().equals(id))
                {
                    arrComposer.get(i).setRemoved(false);
                    flag = false;
                    break;
                }
            }
            if (flag)
                arrComposer.add(pojo);
        }
        // Rebuilds the shown list, which moves the newly picked artist into the picked group at
        // the top.
        generateArrayList();
    }

    /**
     * Generate search string
     */
    private void generateSearchString()
    {

        // The search string is built in this form: within each role the ids are comma-joined and
        // followed by a role suffix (~1 actors, ~8 singers, ~2 music directors), and the role
        // groups are joined with "|". For example, actors 5 and 9 with composer 3 give
        // "5,9~1|3~2".
        search_string = "";
        search_artist_name = "";

        if (arrActor != null && arrActor.size() > 0)
        {
            for (int i = 0; i < arrActor.size(); i++)
            {
                search_string = search_string + arrActor.get(i).getId() + ",";
                search_artist_name = search_artist_name + arrActor.get(i).getName() + ",";
            }
            // Drops the trailing comma from the ids before the role suffix is appended.
            search_string = search_string.substring(0, search_string.length() - 1);
            search_string = search_string + "~1|";
        }

        if (arrSinger != null && arrSinger.size() > 0)
        {
            for (int i = 0; i < arrSinger.size(); i++)
            {
                search_string = search_string + arrSinger.get(i).getId() + ",";
                search_artist_name = search_artist_name + arrSinger.get(i).getName() + ",";
            }
            search_string = search_string.substring(0, search_string.length() - 1);
            search_string = search_string + "~8|";
        }

        if (arrComposer != null && arrComposer.size() > 0)
        {
            for (int i = 0; i < arrComposer.size(); i++)
            {
                search_string = search_string + arrComposer.get(i).getId() + ",";
                search_artist_name = search_artist_name + arrComposer.get(i).getName() + ",";
            }
            search_string = search_string.substring(0, search_string.length() - 1);
            search_string = search_string + "~2|";
        }

        if (!search_string.equals(""))
        {
            // Drops the final "|" and the names' trailing comma. This runs only when at least one
            // role had picks, so there is a character to remove.
            search_string = search_string.substring(0, search_string.length() - 1);
            search_artist_name = search_artist_name.substring(0, search_artist_name.length() - 1);
        }

        if (!search_string.equals(""))
        {
            Intent intent = new Intent(getActivity(), SearchArtistSongListActivity.class);
            intent.putExtra("search_string", search_string);
            intent.putExtra("search_artist_name", search_artist_name);
            // The pick lists travel as Serializable extras, and c_type is forwarded from this
            // screen's intent with 1 as the default.
            intent.putExtra("arrActor", arrActor);
            intent.putExtra("arrSinger", arrSinger);
            intent.putExtra("c_type", getActivity().getIntent().getIntExtra("c_type", 1));
            intent.putExtra("arrComposer", arrComposer);
            intent.putExtra("from", from);
            startActivity(intent);
        } else
            dialog.displayCommonDialogWithHeader("Search Artiste", ctx.getAppConfigJson().getArtist_search());
    }

    // endregion************************************

    @Override
    public void onResume()
    {
        super.onResume();
        // Only sets fragmentOnCreated, and only while the Popular state (mFlag false) is active
        // and the fragment is visible.
        if (!mFlag)
        {
            if (isVisible() && isResumed() && arr_main != null && arr_main.size() == 0)
            {
                fragmentOnCreated = true;
            } else if (isVisible())
            {
                fragmentOnCreated = true;
            } else if (isVisible())
            {

            }
        }
    }

    /**
     * Generate final ArrayList
     */
    private void generateArrayList()
    {

        // Builds the shown list: first the current role's picks that are not flagged removed, then
        // the fetched rows that are not among them. The picked ids are also collected into a
        // comma-delimited string.
        arr_all.clear();

        // The string starts and ends with a comma, for example ",5,9,", so contains(",5,") matches
        // id 5 but not id 15 or 51.
        String s = ",";

        if (role == 1)
        {
            if (arrActor != null && arrActor.size() > 0)
            {
                for (int i = 0; i < arrActor.size(); i++)
                {
                    if (!arrActor.get(i).isRemoved())
                    {
                        s = s + arrActor.get(i).getId() + ",";
                        arr_all.add(arrActor.get(i));
                    }
                }
            }
        } else if (role == 8)
        {
            if (arrSinger != null && arrSinger.size() > 0)
            {
                for (int i = 0; i < arrSinger.size(); i++)
                {
                    if (!arrSinger.get(i).isRemoved())
                    {
                        s = s + arrSinger.get(i).getId() + ",";
                        arr_all.add(arrSinger.get(i));
                    }
                }
            }
        } else
        {
            if (arrComposer != null && arrComposer.size() > 0)
            {
                for (int i = 0; i < arrComposer.size(); i++)
                {
                    if (!arrComposer.get(i).isRemoved())
                    {
                        s = s + arrComposer.get(i).getId() + ",";
                        arr_all.add(arrComposer.get(i));
                    }
                }
            }
        }

        for (int i = 0; i < arr_main.size(); i++)
        {
            // Syncs each fetched row's selected flag with the picks, so a row that was just
            // unchecked becomes unselected and is listed again.
            if (s.contains("," + arr_main.get(i).getId() + ","))
                arr_main.get(i).setSelected(true);
            else
                arr_main.get(i).setSelected(false);
        }

        // Only unselected fetched rows are appended, which keeps a picked artist from appearing
        // twice.
        for (int i = 0; i < arr_main.size(); i++)
        {
            if (!arr_main.get(i).isSelected())
                arr_all.add(arr_main.get(i));
        }

        setAdapter(arr_all);
    }

    /**
     * Wraps the given list in a new adapter. If the dialog's list view does not exist yet, only
     * the adapter is created.
     */
    private void setAdapter(ArrayList<ArtistListPojo> arr)
    {
        adapter = new ArtistListAdapter(getActivity(), arr);
        if (mRecyclerView != null)
            mRecyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    // region*********************** Adapter/Viewholder *****************************

    /**
     * Artist recycler view adapter
     */
    public class ArtistListAdapter extends RecyclerView.Adapter<ArtistListAdapter.ViewHolder>
    {

        private Activity context;

        /**
         * The list reference passed in is kept as is; the adapter reads whatever that list holds
         * at bind time.
         */
        private ArrayList<ArtistListPojo> arrayArtistList;

        public ArtistListAdapter(Activity context, ArrayList<ArtistListPojo> arrayArtistList)
        {
            this.context = context;
            this.arrayArtistList = arrayArtistList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {

            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_row_layout, parent, false);

            ViewHolder viewHolder = new ViewHolder(itemLayoutView);

            // One listener per created row view. It looks up the row's current position at click
            // time, so recycled views stay correct.
            itemLayoutView.setOnClickListener(new MyOnClickListener());

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position)
        {

            // Checkbox state comes from the role's pick list, not from the row's selected flag. A
            // matching id that is not flagged removed shows the row as checked and bold, and the
            // loop stops there. Each non-matching entry before it applies the unchecked look.
            final ArtistListPojo pojo = arrayArtistList.get(position);

            holder.artist_name.setText(pojo.getName());

            if (role == 1)
            {
                for (int i = 0; i < arrActor.size(); i++)
                {
                    if (pojo.getId().equals(arrActor.get(i).getId()) && !arrActor.get(i).isRemoved())
                    {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist_selected);
                        holder.check.setChecked(true);
                        holder.artist_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
                        holder.artist_name.setTypeface(face_bold);
                        break;
                    } else
                    {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist);
                        holder.check.setChecked(false);
                        holder.artist_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.header_selected_text_color));
                        holder.artist_name.setTypeface(face_normal);
                    }
                }
            } else if (role == 8)
            {
                for (int i = 0; i < arrSinger.size(); i++)
                {
                    if (pojo.getId().equals(arrSinger.get(i).getId()) && !arrSinger.get(i).isRemoved())
                    {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist_selected);
                        holder.check.setChecked(true);
                        holder.artist_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
                        holder.artist_name.setTypeface(face_bold);
                        break;
                    } else
                    {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist);
                        holder.check.setChecked(false);
                        holder.artist_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.header_selected_text_color));
                        holder.artist_name.setTypeface(face_normal);
                    }
                }
            } else
            {
                for (int i = 0; i < arrComposer.size(); i++)
                {
                    if (pojo.getId().equals(arrComposer.get(i).getId()) && !arrComposer.get(i).isRemoved())
                    {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist_selected);
                        holder.check.setChecked(true);
                        holder.artist_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
                        holder.artist_name.setTypeface(face_bold);
                        break;
                    } else
                    {
                        holder.check.setButtonDrawable(R.mipmap.check_box_artist);
                        holder.check.setChecked(false);
                        holder.artist_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.header_selected_text_color));
                        holder.artist_name.setTypeface(face_normal);
                    }
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return arrayArtistList.size();
        }

        /**
         * Caches the row's name and checkbox views so binding does not search the row on every
         * call.
         */
        class ViewHolder extends RecyclerView.ViewHolder
        {

            private TextView artist_name;

            private CheckBox check;

            public ViewHolder(View itemLayoutView)
            {
                super(itemLayoutView);

                artist_name = (TextView) itemLayoutView.findViewById(R.id.artist_name);

                check = (CheckBox) itemLayoutView.findViewById(R.id.check_box);
            }
        }

        // *************** Popup Recycler View Click Event ***************

        class MyOnClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View v)
            {
                // The toggle follows the checkbox's current state. The row is restyled at once,
                // and the pick change then rebuilds the list through generateArrayList, which
                // reorders it with picks at the top.
                int position = mRecyclerView.getChildAdapterPosition(v);
                ArtistListPojo pojo = arrayArtistList.get(position);

                CheckBox check = (CheckBox) v.findViewById(R.id.check_box);

                TextView artist_name = (TextView) v.findViewById(R.id.artist_name);

                /**
                 * Artist Selected
                 */

                if (!check.isChecked())
                {

                    check.setButtonDrawable(R.mipmap.check_box_artist_selected);
                    check.setChecked(true);
                    artist_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
                    artist_name.setTypeface(face_bold);

                    addDataInString(pojo.getId(), pojo.getName());

                }
                /**
                 * Artist Un-Selected
                 */
                else
                {
                    check.setButtonDrawable(R.mipmap.check_box_artist);
                    check.setChecked(false);
                    artist_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.header_selected_text_color));
                    artist_name.setTypeface(face_normal);

                    removeDataFromString(pojo.getId());
                }
            }
        }
    }

    // endregion*********************************************************

    // region********************** AsyncTask **************************

    /**
     * API call for getting list of all artists
     */
    private class GetAllArtisteList extends AsyncTask<Integer, Integer, Void>
    {
        private ArtistPojo basePojo;

        ProgressDialog d;

        /**
         * The loader is shown only when a connection is reported. Without one, d is still null at
         * this point, so nothing is dismissed.
         */
        @Override
        protected void onPreExecute()
        {
            if (cd.isConnectingToInternet())
            {
                super.onPreExecute();
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            } else if (d != null && d.isShowing())
                d.dismiss();
        }

        @Override
        protected Void doInBackground(Integer... role)
        {
            if (isCancelled())
                return null;
            

            // If the dialog exists but is hidden, this load starts a new session from offset 0
            // with no letter filter. These fields are written here on the worker thread.
            if (dialog_object && !artiste_dialog.isShowing())
            {
                start = 0;
                str_alphbet = "";
            }

            Gson mGson = new Gson();

            // Builds the query from role, offset, page size, the stored d_type pref and the letter
            // filter. The All list sends no order value.
            String url = QuavidorConstants.BASE_URL + "artist?role=" + role[0] + "&start=" + start + "&limit=" + QuavidorConstants.ARTIST_LIMIT + "&d_type=" + ctx.getIntFromPrefs(QuavidorConstants.D_TYPE) + "&alpha=" + str_alphbet;

            String json = ctx.getAsyncTaskData(url);

            // A null parse result is reported as a server error in onPostExecute.
            basePojo = mGson.fromJson(json, ArtistPojo.class);

            return null;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();

            if (d != null && d.isShowing())
                d.dismiss();
        }

        /**
         * Hides the bubble and the loader, then does nothing more when no connection is reported.
         * A failed status shows the server's error text.
         */
        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);

            if (rowTextView != null)
                rowTextView.setVisibility(View.GONE);

            if (d != null && d.isShowing())
                d.dismiss();

            if (cd.isConnectingToInternet())
            {
                if (basePojo != null)
                {
                    if (basePojo.getStatus())
                    {
                        if (basePojo.getData().getCount() > 0)
                        {
                            // Starting a new session: rows left from the previous opening of the
                            // dialog are discarded before the first page is added.
                            if (dialog_object && !artiste_dialog.isShowing())
                                arr_main.clear();

                            // Later pages are appended. When arr_main is empty it is replaced by
                            // the response's list itself, and later pages are appended to that
                            // list.
                            if (arr_main != null && arr_main.size() > 0)
                                arr_main.addAll(basePojo.getData().getList());
                            else
                                arr_main = basePojo.getData().getList();

                            generateArrayList();

                            if (dialog_object)
                            {
                                // First load of a session opens the dialog with the paging gate
                                // reset. Later pages refresh the adapter, return to the saved
                                // scroll position and add a scroll listener.
                                if (!artiste_dialog.isShowing())
                                {
                                    loading = false;
                                    previousTotal = 0;
                                    displayDialog();
                                } else
                                {

                                    setAdapter(arr_all);

                                    mRecyclerView.scrollToPosition(firstVisibleItemPosition);

                                    addScrollListner();
                                }
                            } else
                            {
                                displayDialog();
                            }
                        } else
                        {
                            // An empty page ends paging: the offset goes back to 0, the scroll
                            // listeners are removed so no further requests fire, and the list
                            // returns to the top.
                            firstVisibleItemPosition = 0;
                            start = 0;
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.scrollToPosition(0);
                            Toast.makeText(getActivity(), QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                        }
                    } else
                        dialog.displayCommonDialog(basePojo.getError());
                } else
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
            }

        }
    }

    /**
     * API call for getting list of popular artists
     */
    private class GetPopularArtisteList extends AsyncTask<Integer, Integer, Void>
    {
        private ArtistPojo basePojo;

        ProgressDialog d;

        @Override
        protected void onPreExecute()
        {
            // Same loader handling as the All task.
            if (cd.isConnectingToInternet())
            {
                super.onPreExecute();
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            } else if (d != null && d.isShowing())
                d.dismiss();
        }

        @Override
        protected Void doInBackground(Integer... role)
        {
            if (isCancelled())
                return null;
            

            // Same new-session reset as the All task when the dialog exists but is hidden.
            if (dialog_object && !artiste_dialog.isShowing())
            {
                start = 0;
                str_alphbet = "";
            }

            Gson mGson = new Gson();

            // Same query as the All list plus QuavidorConstants.ORDER as the order value, which is
            // what separates the popular list from the full one.
            String url = QuavidorConstants.BASE_URL + "artist?role=" + role[0] + "&start=" + start + "&limit=" + QuavidorConstants.ARTIST_LIMIT + "&d_type=" + ctx.getIntFromPrefs(QuavidorConstants.D_TYPE) + "&order=" + QuavidorConstants.ORDER + "&alpha=" + str_alphbet;

            String json = ctx.getAsyncTaskData(url);

            basePojo = mGson.fromJson(json, ArtistPojo.class);

            return null;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();

            if (d != null && d.isShowing())
                d.dismiss();
        }

        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);

            if (rowTextView != null)
                rowTextView.setVisibility(View.GONE);

            if (d != null && d.isShowing())
                d.dismiss();

            if (cd.isConnectingToInternet())
            {
                if (basePojo != null)
                {
                    if (basePojo.getStatus())
                    {
                        if (basePojo.getData().getCount() > 0)
                        {
                            if (dialog_object && !artiste_dialog.isShowing())
                                arr_main.clear();

                            // Unlike the All task, a null list in a successful response leaves
                            // arr_main unchanged before the rebuild.
                            if (basePojo.getData().getList() != null)
                            {
                                if (arr_main.size() > 0)
                                    arr_main.addAll(basePojo.getData().getList());
                                else
                                    arr_main = basePojo.getData().getList();
                            }

                            generateArrayList();

                            if (dialog_object)
                            {
                                if (!artiste_dialog.isShowing())
                                {
                                    loading = false;
                                    previousTotal = 0;
                                    displayDialog();
                                } else
                                {
                                    setAdapter(arr_all);
                                    mRecyclerView.scrollToPosition(firstVisibleItemPosition);
                                    addScrollListner();
                                }

                            } else
                            {
                                displayDialog();
                            }
                        } else
                        {
                            // An empty page stops paging the same way as the All task, but shows
                            // no toast.
                            firstVisibleItemPosition = 0;
                            start = 0;
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.scrollToPosition(0);
                        }
                    } else
                        dialog.displayCommonDialog(basePojo.getError());
                } else
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
            }
        }
    }

    /**
     * Search artist data on the basis of the selected Artist
     */
    private class SearchArtisteList extends AsyncTask<Void, Void, Void>
    {
        private ArtistPojo basePojo;

        String searchQuery;

        int role_artist;

        ProgressDialog d;

        /**
         * Role and query are captured when the task is created, so a later role or text change
         * does not alter this request.
         */
        public SearchArtisteList(int role_artist, String searchQuery)
        {
            this.role_artist = role_artist;
            this.searchQuery = searchQuery;
        }

        @Override
        protected void onPreExecute()
        {
            // No loader is shown for searches, which may start on every keystroke.
            if (cd.isConnectingToInternet())
            {
                super.onPreExecute();
            }
        }

        @Override
        protected Void doInBackground(Void... v)
        {
            if (isCancelled())
                return null;

            Gson mGson = new Gson();

            // Queries the search endpoint for artists with the encoded text and the role as
            // criteria, through the activity's separate artist-search fetch helper.
            String url = QuavidorConstants.BASE_URL + "search?type=search&ctype=" + QuavidorConstants.Artist + "&query=" + searchQuery + "&criteria=" + role_artist + "&mode=hindi";

            String json = ctx.getAsyncTaskDataArtisteSearch(url);

            basePojo = mGson.fromJson(json, ArtistPojo.class);

            return null;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);

            if (cd.isConnectingToInternet())
            {
                // Only a successful, non-empty result changes the list. An empty or failed search
                // leaves the shown list as it was, with no message.
                if (basePojo != null && basePojo.getStatus())
                {
                    if (basePojo.getData().getCount() > 0)
                    {
                        // Paging counters are reset so that scrolling after a search starts from
                        // offset 0 again.
                        arr_main.clear();
                        start = 0;
                        previousTotal = 0;

                        if (basePojo.getData().getList() != null)
                            arr_main = basePojo.getData().getList();

                        // Search results are shown directly, not through generateArrayList, so
                        // picked artists are not moved to the top. Their checkboxes still reflect
                        // the picks through binding.
                        adapter = new ArtistListAdapter(ctx, arr_main);
                        mRecyclerView.setAdapter(adapter);
                    }
                }
            }
        }

    }

    // endregion******************************************************
}
