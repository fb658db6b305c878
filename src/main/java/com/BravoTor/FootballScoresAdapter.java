/*
 * Binds a list of CollegeGame objects to score rows, filling per-quarter and overtime points,
 * totals, team labels, logos, phase text and a down-and-distance line, and gives each row a share
 * action. getView inflates or recycles a row, caches its child views in a ViewHolder on the row's
 * tag, blanks them with clearHolder, and then fills them according to the game's phase code.
 * setItems swaps mGames on the UI thread and redraws, and getCount and getView both read mGames,
 * so the rows follow the latest list passed to setItems. Tapping a row's click area builds a
 * plain-text summary of that game and opens a send chooser.
 */
package com.BravoTor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalriZo.LogUtils;
import com.college.Objects.CollegeGame;
import com.college.ScoreBoard.R;
import com.college.ScoreBoardUtils.CollegeDataManager;
import com.college.ScoreBoardUtils.ViewManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FootballScoresAdapter extends ArrayAdapter<CollegeGame>
{
    private static final String CLASS_TAG = "FootballScoresAdapter";
    private final Context mContext;
    private final int mResId;
    /**
     * Backing list read by getCount and getView; setItems replaces it, always on the UI thread.
     */
    private ArrayList<CollegeGame> mGames;
    /**
     * Formats the game date in the share subject as abbreviated weekday, comma, two spaces,
     * abbreviated month and unpadded day, using the default locale; it is used only inside the
     * click handler, which runs on the UI thread.
     */
    private final SimpleDateFormat sdfDate;

    /**
     * FootballScoresAdapter constructor.
     *
     * @param context
     * @param textViewResourceId
     * @param items
     */
    public FootballScoresAdapter(Context context, int textViewResourceId, ArrayList<CollegeGame> items)
    {
        super(context, textViewResourceId, items);
        mContext = context;
        mGames = items;
        mResId = textViewResourceId;
        sdfDate = new SimpleDateFormat("EEE,  MMM d");
    }


    public int getCount()
    {
        // Counts mGames rather than the list first handed to the superclass, so the row count
        // follows each setItems call.
        return mGames.size();
    }

    /**
     * Replaces the items in the data set backing the Adapter, and makes sure the contents are
     * refreshed on the UI thread.
     * <p/>
     * The Activity must be passed in order provide access to runOnUiThread.
     *
     * @param activity
     * @param items
     */
    public void setItems(Activity activity, final ArrayList<CollegeGame> items)
    {
        // A null activity or list is ignored, and the current list stays on screen.
        if (activity == null || items == null)
        {
            return;
        }
        // Both the swap and notifyDataSetChanged run on the UI thread, so the list view never sees
        // mGames change from a worker thread while it lays out rows.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                mGames = items;
                notifyDataSetChanged();
            }
        });
    }


    public View getView(int pos, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ViewHolder holder;

        // No row to recycle: inflate one and look up each child once, so later binds reuse the
        // cached references from the tag.
        if (v == null)
        {
            LayoutInflater lInflater = LayoutInflater.from(mContext);
            v = lInflater.inflate(mResId, null);
            holder = new ViewHolder();
            holder.team1 = (TextView) v.findViewById(R.id.team1);
            holder.team2 = (TextView) v.findViewById(R.id.team2);
            holder.team1_logo = (ImageView) v.findViewById(R.id.scores_team1_logo);
            holder.team2_logo = (ImageView) v.findViewById(R.id.scores_team2_logo);
            holder.team1Q1 = (TextView) v.findViewById(R.id.team1Q1);
            holder.team2Q1 = (TextView) v.findViewById(R.id.team2Q1);
            holder.team1Q2 = (TextView) v.findViewById(R.id.team1Q2);
            holder.team2Q2 = (TextView) v.findViewById(R.id.team2Q2);
            holder.team1Q3 = (TextView) v.findViewById(R.id.team1Q3);
            holder.team2Q3 = (TextView) v.findViewById(R.id.team2Q3);
            holder.team1Q4 = (TextView) v.findViewById(R.id.team1Q4);
            holder.team2Q4 = (TextView) v.findViewById(R.id.team2Q4);
            holder.team1OT = (TextView) v.findViewById(R.id.team1OT);
            holder.team2OT = (TextView) v.findViewById(R.id.team2OT);
            holder.gameLeader1 = (TextView) v.findViewById(R.id.gameLeader1);
            holder.team1score = (TextView) v.findViewById(R.id.team1score);
            holder.team2score = (TextView) v.findViewById(R.id.team2score);
            holder.phase = (TextView) v.findViewById(R.id.phase);
            holder.clickArea = (LinearLayout) v.findViewById(R.id.clickArea);
        	
        	/* associate the holder with the view; for later reuse */
            v.setTag(holder);
        } else
        {
            holder = (ViewHolder) v.getTag();
        }

        // A position past the end of the list returns the row as it is; a recycled row then keeps
        // the previous game's contents.
        if (mGames != null && mGames.size() > pos)
        {
            CollegeGame game = mGames.get(pos);
            if (game != null)
            {
                // Needed because the phase cases fill only the periods reached so far. For
                // example, a first-quarter game bound to a row that last showed a final game would
                // otherwise keep that game's Q2 to OT and down text.
                clearHolder(holder);
                // The listener is replaced on every bind so a recycled row shares this game, not
                // the one it showed before.
                setClickListener(holder, game);
                // Throughout, the team2 fields take home values and the team1 fields take visitor
                // values.
                switch (game.gamePhase)
                {
                    // The quarter codes fill the quarters up to the current one. Halftime shares
                    // the fields of the second quarter, and the codes from the first overtime to
                    // delayed add overtime. Any other code sets no period, score or down text.
                    case CollegeDataManager.PHASE_QUARTER_1:
                        holder.team2Q1.setText(game.homePointQ1);
                        holder.team1Q1.setText(game.visitorPointQ1);
                        setDownAndLeaderText(holder.gameLeader1, game);
                        holder.team2score.setText(game.homePointTotal);
                        holder.team1score.setText(game.visitorPointTotal);
                        break;
                    case CollegeDataManager.PHASE_HALFTIME:
                    case CollegeDataManager.PHASE_QUARTER_2:
                        holder.team2Q2.setText(game.homePointQ2);
                        holder.team1Q2.setText(game.visitorPointQ2);
                        // just in case
                        holder.team2Q1.setText(game.homePointQ1);
                        holder.team1Q1.setText(game.visitorPointQ1);
                        setDownAndLeaderText(holder.gameLeader1, game);
                        holder.team2score.setText(game.homePointTotal);
                        holder.team1score.setText(game.visitorPointTotal);
                        break;
                    case CollegeDataManager.PHASE_QUARTER_3:
                        holder.team2Q3.setText(game.homePointQ3);
                        holder.team1Q3.setText(game.visitorPointQ3);
                        // just in case
                        holder.team2Q2.setText(game.homePointQ2);
                        holder.team1Q2.setText(game.visitorPointQ2);
                        holder.team2Q1.setText(game.homePointQ1);
                        holder.team1Q1.setText(game.visitorPointQ1);
                        setDownAndLeaderText(holder.gameLeader1, game);
                        holder.team2score.setText(game.homePointTotal);
                        holder.team1score.setText(game.visitorPointTotal);
                        break;
                    case CollegeDataManager.PHASE_QUARTER_4:
                        holder.team2Q4.setText(game.homePointQ4);
                        holder.team1Q4.setText(game.visitorPointQ4);
                        // just in case
                        holder.team2Q3.setText(game.homePointQ3);
                        holder.team1Q3.setText(game.visitorPointQ3);
                        holder.team2Q2.setText(game.homePointQ2);
                        holder.team1Q2.setText(game.visitorPointQ2);
                        holder.team2Q1.setText(game.homePointQ1);
                        holder.team1Q1.setText(game.visitorPointQ1);
                        setDownAndLeaderText(holder.gameLeader1, game);
                        holder.team2score.setText(game.homePointTotal);
                        holder.team1score.setText(game.visitorPointTotal);
                        break;
                    // the overtime, final and delayed codes are grouped
                    case CollegeDataManager.PHASE_OVERTIME_1:
                    case CollegeDataManager.PHASE_OVERTIME_2:
                    case CollegeDataManager.PHASE_OVERTIME_3:
                    case CollegeDataManager.PHASE_OVERTIME_4:
                    case CollegeDataManager.PHASE_OVERTIME_5:
                    case CollegeDataManager.PHASE_OVERTIME_6:
                    case CollegeDataManager.PHASE_OVERTIME_7:
                    case CollegeDataManager.PHASE_FINAL:
                    case CollegeDataManager.PHASE_FINAL_OVERTIME:
                    case CollegeDataManager.PHASE_DELAYED:
                        // All overtime codes share one OT column, filled from the single
                        // homePointOt and visitorPointOt values.
                        holder.team2OT.setText(game.homePointOt);
                        holder.team1OT.setText(game.visitorPointOt);
                        // just in case
                        holder.team2Q4.setText(game.homePointQ4);
                        holder.team1Q4.setText(game.visitorPointQ4);
                        holder.team2Q3.setText(game.homePointQ3);
                        holder.team1Q3.setText(game.visitorPointQ3);
                        holder.team2Q2.setText(game.homePointQ2);
                        holder.team1Q2.setText(game.visitorPointQ2);
                        holder.team2Q1.setText(game.homePointQ1);
                        holder.team1Q1.setText(game.visitorPointQ1);
                        setDownAndLeaderText(holder.gameLeader1, game);
                        holder.team2score.setText(game.homePointTotal);
                        holder.team1score.setText(game.visitorPointTotal);
                        break;
                    default:
                        break;
                }
                // Set after the switch, so team labels, phase text and logos appear even for a
                // phase code that matched no case.
                holder.team1.setText(game.visitingAbbrRankPosHtml);
                holder.team2.setText(game.homeAbbrRankPosHtml);
                holder.phase.setText(CollegeDataManager.getGamePhaseTextMedium(game, 1));
                // set images
                holder.team1_logo.setImageResource(
                        ViewManager.getImageResForLogo(mContext, game.visitingTeamCollegeId));
                holder.team2_logo.setImageResource(
                        ViewManager.getImageResForLogo(mContext, game.homeTeamCollegeId));
            }
        }
        return v;
    }

    /**
     * Set the click/touch listener on the given row holder.
     *
     * @param holder ViewHolder object for the current row.
     * @param game
     */
    private void setClickListener(ViewHolder holder, final CollegeGame game)
    {
        // The text is built when the tap happens, from the captured game, so it reflects that
        // object's fields at that moment.
        holder.clickArea.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                Date gameDate = null;
                try
                {
                    // If the date cannot be parsed, the failure is only logged and the subject is
                    // sent without the " on ..." part.
                    gameDate = CollegeDataManager.getGameDate(game);
                } catch (ParseException e)
                {
                    LogUtils.debug(CLASS_TAG, "Error parsing date for click listener");
                }
                StringBuilder subject = new StringBuilder();
                subject.append(game.visitingTeamName);
                subject.append(" vs ");
                subject.append(game.homeTeamName);
                if (gameDate != null)
                {
                    subject.append(" on ");
                    subject.append(sdfDate.format(gameDate));
                }
                StringBuilder body = new StringBuilder();
                body.append("- College Football Scoreboard -\n\n");
                body.append(subject.toString());
                body.append("\n");
                body.append(game.visitingTeamAbbr);
                body.append(" : ");
                // An empty total is written as 0. For example, a visitor with no score yet appears
                // as its abbreviation followed by " : 0".
                body.append((game.visitorPointTotal.length() == 0) ? 0 : game.visitorPointTotal);
                body.append("\n");
                body.append(game.homeTeamAbbr);
                body.append(" : ");
                body.append((game.homePointTotal.length() == 0) ? 0 : game.homePointTotal);
                body.append("\n");
                body.append(CollegeDataManager.getGamePhaseTextMedium(game, 1));
                body.append("\n\n");
                body.append("Sent using the College Football Scoreboard App. ");
                body.append("Check it out!\n\n");
                // The store link comes from two boolean resources. The first flag wins when both
                // are set, and no link is appended when neither is.
                boolean android_linked = mContext.getResources().getBoolean(R.bool.linkedToAndroidMarket);
                boolean amazon_linked = mContext.getResources().getBoolean(R.bool.linkedToAmazonMarket);
                String packageName = mContext.getPackageName();
                if (android_linked)
                {
                    String url = "http://market.android.com/search?q=pname:<packagename>";
                    // The app's own package name replaces the placeholder in the link.
                    body.append(url.replace("<packagename>", packageName));
                } else if (amazon_linked)
                {
                    String url = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>";
                    body.append(url.replace("<packagename>", packageName));
                }

                // A plain-text send intent carries the subject and body as extras. It is wrapped
                // in a chooser so the user picks the target app each time.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
                i.putExtra(Intent.EXTRA_TEXT, body.toString());
                i.setType("text/plain");
                mContext.startActivity(Intent.createChooser(i, "Share This Game"));
            }
        });
    }

    private Drawable getImageDrawable(String collegeId)
    {
        int resId;
        Drawable img = null;
        Resources res;
        try
        {
            res = mContext.getResources();
            resId = ViewManager.getImageResForLogo(mContext, collegeId);
            img = res.getDrawable(resId);
            img.setBounds(0, 0, 32, 32);
        } catch (Exception e)
        {
            LogUtils.debug(CLASS_TAG, "######### Error pulling Drawable from the Resources.");
        }
        return img;
    }

    /**
     * Blanks every text field except phase. phase and the logos are always overwritten later in
     * getView, while gameLeader1 must be blanked here because setDownAndLeaderText leaves it alone
     * when the game is not in play.
     */
    private void clearHolder(ViewHolder holder)
    {
        holder.team2OT.setText("");
        holder.team1OT.setText("");
        holder.team2Q1.setText("");
        holder.team1Q1.setText("");
        holder.team2Q2.setText("");
        holder.team1Q2.setText("");
        holder.team2Q3.setText("");
        holder.team1Q3.setText("");
        holder.team2Q4.setText("");
        holder.team1Q4.setText("");
        holder.gameLeader1.setText("");
        holder.team2score.setText("");
        holder.team1score.setText("");
        holder.team2.setText("");
        holder.team1.setText("");
    }	

    /*
     * Format and set the down, distance and field position text while the game is in progress
     * (not at halftime).
     */
    private void setDownAndLeaderText(TextView gameLeader, CollegeGame game)
    {
        // Outside active play, or at halftime, the text is left as clearHolder set it, which is
        // empty.
        if (CollegeDataManager.isGameInProgressNoHalftime(game))
        {
            String scoreDown = game.scoreDown;
            String scoreDistance = game.scoreDistance;
            // The default of 0 means an empty or unparsable value gives no field position, and so
            // an empty leader line.
            int yardsFromGoal = 0;
            String scoreYardsFromGoal = "";
            try
            {
                if (game.scoreYardsFromGoal.length() > 0)
                {
                    yardsFromGoal = Integer.parseInt(game.scoreYardsFromGoal);
                }
            } catch (NumberFormatException nfe)
            {
                LogUtils.warning(CLASS_TAG, "Error parsing scoreYardsFromGoal", nfe);
            }
            // yardsFromGoal is read as the distance to the goal the team in possession is driving
            // at. For example, home possession at 70 gives 70 >= 50, so the home team's
            // abbreviation and 100 - 70 = 30 (its own 30); at 20 it gives the visitor's
            // abbreviation and 20. A value of exactly 50 is labelled with the team in possession.
            if (yardsFromGoal > 0)
            {
                if (CollegeDataManager.isHomeTeamPossesion(game))
                {
                    // home pos
                    if (yardsFromGoal >= 50)
                    {
                        scoreYardsFromGoal = game.homeTeamAbbr + " " + (100 - yardsFromGoal);
                    } else
                    {
                        scoreYardsFromGoal = game.visitingTeamAbbr + " " + yardsFromGoal;
                    }
                } else if (CollegeDataManager.isVisitingTeamPossesion(game))
                {
                    // vis team pos
                    if (yardsFromGoal >= 50)
                    {
                        scoreYardsFromGoal = game.visitingTeamAbbr + " " + (100 - yardsFromGoal);
                    } else
                    {
                        scoreYardsFromGoal = game.homeTeamAbbr + " " + yardsFromGoal;
                    }
                }
            }
            // Down, distance and position must all be present. If any is missing, the line is
            // blanked rather than shown in part.
            boolean validData = scoreDown.length() > 0
                    && scoreDistance.length() > 0
                    && scoreYardsFromGoal.length() > 0;
            if (validData)
            {
                scoreDown = CollegeDataManager.getDownString(scoreDown);
                // down is replaced with validated string
                gameLeader.setText(scoreDown + "  and  "
                        + scoreDistance + "  from  " + scoreYardsFromGoal);
            } else
            {
                gameLeader.setText("");
            }
        }
    }

    /**
     * Caches a row's child views so getView does not call findViewById on each bind. team1 views
     * show the visitor and team2 views show the home team.
     */
    static class ViewHolder
    {
        TextView team2OT;
        TextView team1OT;
        TextView team2Q1;
        TextView team1Q1;
        TextView team2Q2;
        TextView team1Q2;
        TextView team2Q3;
        TextView team1Q3;
        TextView team2Q4;
        TextView team1Q4;
        // leaders
        TextView gameLeader1;
        // scores
        TextView team2score;
        TextView team1score;
        TextView team2;
        TextView team1;
        TextView phase; // the game phase
        ImageView team1_logo;
        ImageView team2_logo;
        LinearLayout clickArea;
    }

}
