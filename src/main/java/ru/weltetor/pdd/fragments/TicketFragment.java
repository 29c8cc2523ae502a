/*
 * Shows one ticket as a read-only reference, taken from the hosting TicketActivity: the picture,
 * the question, the HTML hint and every answer, with the right answer marked. Both onCreate and
 * onCreateView cast the activity to TicketActivity, so this fragment only works inside that
 * activity. The picture loads asynchronously and stays hidden until a drawable arrives.
 */
package ru.weltetor.pdd.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.TicketActivity;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.entries.Ticket;
import ru.weltetor.pdd.util.Utils;
import ru.weltetor.pdd.views.TextView_Roboto;

public class TicketFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen name is the ticket prefix followed by this ticket's id.
        setScreenName(Statistics.S_TICKET_PREF + ((TicketActivity)getActivity()).getTicket().id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket, container, false);

        final ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
        TextView questionTextView = (TextView)view.findViewById(R.id.questionTextView);
        TextView hintTextView = (TextView)view.findViewById(R.id.hintTextView);
        LinearLayout answersContainer = (LinearLayout)view.findViewById(R.id.answersContainer);

        Ticket ticket = ((TicketActivity)getActivity()).getTicket();

        // The picture is hidden first, so a ticket without a picture or with a failed load leaves
        // no empty space. The callback reveals it only when the drawable is not null.
        imageView.setVisibility(View.GONE);
        Utils.asyncGetDrawable("images/tickets/" + ticket.qpic, new Utils.IGetAssetsDrawableCallback() {
            @Override
            public void onLoad(Drawable drawable) {
                if(drawable == null) {
                    return;
                }

                imageView.setImageDrawable(drawable);
                imageView.setVisibility(View.VISIBLE);
            }
        });

        questionTextView.setText(ticket.question);
        // The hint holds HTML markup and is rendered as styled text.
        hintTextView.setText(Html.fromHtml(ticket.hint));

        // The answer slots are the fixed children of the layout. Slots beyond the ticket's answers
        // are hidden; for example, 3 answers with 5 slots hides the last two. Answers beyond the
        // number of slots are not shown.
        for(int i = 0; i < answersContainer.getChildCount(); ++i) {
            TextView_Roboto answerTextView = (TextView_Roboto)answersContainer.getChildAt(i);

            assert answerTextView != null;

            if(ticket.answers.size() <= i) {
                answerTextView.setVisibility(View.GONE);
            } else {
                answerTextView.setVisibility(View.VISIBLE);
                answerTextView.setText(ticket.answers.get(i));
                answerTextView.setTextColor(0xFF222222);
                // Every visible answer gets either the correct or the wrong background, by
                // comparing rightAnswer with the zero-based slot index.
                answerTextView.setBackgroundResourceAndKeepPadding(ticket.rightAnswer == i ? R.drawable.bg_training_button_correct : R.drawable.bg_training_button_wrong);
            }
        }

        return view;
    }
}
