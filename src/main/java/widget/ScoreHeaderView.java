/*
 * Builds three equal-width, centred text columns in code and fills them from a score report.
 * refresh asks the ScoreReportService obtained from ServiceFactory for the report and posts the
 * result to the main thread. There, bind writes each column as a name line above a value line.
 * Errors are ignored, so the previous text stays on screen.
 */
package widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvolia.datamodel.BWScoreReport;
import com.talvolia.datamodel.BWScoreReportType;

import app.common.TypefaceCache;
import app.service.ScoreReportService;
import app.service.ServiceFactory;

/**
 * Header of the trip list: the main score and the two sub-scores of the driver's score report.
 * refresh() shows the report of ScoreReportService (cached for five minutes); on an error the
 * last values stay.
 */
public class ScoreHeaderView extends LinearLayout {

    public final TextView mainText;
    public final TextView sub1Text;
    public final TextView sub2Text;
    /**
     * Main-looper handler, because the report callback may arrive on another thread and views must
     * be updated on the main one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ScoreHeaderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // 8 dp converted to pixels; at density 2.0 this is 16 px on each side.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mainText = addScoreText(context);
        sub1Text = addScoreText(context);
        sub2Text = addScoreText(context);
    }

    private TextView addScoreText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTypeface(TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf"));
        // Width 0 with weight 1 shares the row's width equally among the three columns.
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return text;
    }

    public void refresh() {
        ScoreReportService reportService =
                (ScoreReportService) ServiceFactory.getInstance(getContext()).getService(27);
        reportService.fetchReport(getContext(), new ScoreReportService.ScoreReportCallback() {
            @Override
            public void onError(String result) {
            }

            @Override
            public void onReport(final BWScoreReport report) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bind(report);
                    }
                });
            }
        });
    }

    public void bind(BWScoreReport report) {
        // A null report leaves the existing text untouched.
        if (report == null) return;
        Context context = getContext();
        // The main label comes from the static getScoreMainName with BWScoreReportType.DEFAULT,
        // while the two sub-score labels come from the report itself.
        mainText.setText(BWScoreReport.getScoreMainName(context, BWScoreReportType.DEFAULT) + "\n" + report.getScoreMainText());
        sub1Text.setText(report.getScoreSub1Name(context) + "\n" + report.getScoreSub1Text());
        sub2Text.setText(report.getScoreSub2Name(context) + "\n" + report.getScoreSub2Text());
    }
}
