/*
 * Runs a question-by-question training driven by the shared Training.current. It shows the current
 * ticket, accepts one answer per ticket, marks that answer right or wrong, opens the hint, and
 * moves on with Skip or Next. The answer given to the ticket on screen is stored in the fragment
 * arguments under ARG_CURRENT_ANSWER, where -1 means unanswered; the answer clicks, resetViews and
 * the Next button all read or reset it. resetViews redraws everything from Training.current,
 * including a strip of numbered views that move between the past and next containers. For an
 * Examination, hints are suppressed; when the training stops or runs out of unanswered tickets,
 * finish() shows the results.
 */
package ru.weltetor.pdd.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.weltetor.pdd.App;
import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.AuthActivity;
import ru.weltetor.pdd.activities.TrainingResultsActivity;
import ru.weltetor.pdd.data.Examination;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.Training;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.data.entries.Ticket;
import ru.weltetor.pdd.util.Utils;
import ru.weltetor.pdd.views.SignesView;
import ru.weltetor.pdd.views.TextView_Roboto;

public class TrainingFragment extends BaseFragment {

    public static final String ARG_CURRENT_ANSWER = "current_answer";

    protected static final String TAG = TrainingFragment.class.getName();

    protected ScrollView ticketScrollView;
    protected ImageView imageView;
    protected TextView_Roboto questionTextView;

    protected LinearLayout answersContainer;
    /**
     * Filled in the layout's child order, so a button's list index equals the answer index
     * compared with rightAnswer.
     */
    protected final List<TextView_Roboto> answerButtons = new ArrayList<TextView_Roboto>();
    protected LinearLayout statusLinearLayout;
    protected TextView_Roboto statusTextView;
    protected ImageView cancelImageView;

    protected ScrollView hintScrollView;
    protected TextView_Roboto hintTextView;

    protected TextView currentNumberTextView;
    protected LinearLayout pastNumbersLinearLayout;
    protected LinearLayout nextNumbersLinearLayout;
    /**
     * One view per ticket index. The same view objects are moved between the past and next
     * containers rather than recreated.
     */
    protected List<TextView> ticketNumberViews = new ArrayList<TextView>();

    protected Button hintButton;
    protected Button skipButton;
    protected Button nextButton;

    /**
     * Limits the registration prompt to at most one appearance per fragment instance.
     */
    protected boolean isRegisterAlertAlreadyShowed = false;

    /**
     * Seeds the argument bundle with -1, so a new fragment starts with its ticket unanswered.
     */
    public TrainingFragment() {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_CURRENT_ANSWER, -1);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A card value other than -1 selects the card-training screen name; otherwise the
        // theme-training name is used.
        setScreenName(Training.current.card != -1 ? Statistics.S_CARD_TRAINING : Statistics.S_THEME_TRAINING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdd_training, container, false);

        ticketScrollView = (ScrollView)view.findViewById(R.id.ticketScrollView);
        imageView = (ImageView)view.findViewById(R.id.imageView);
        questionTextView = (TextView_Roboto)view.findViewById(R.id.questionTextView);

        answersContainer = (LinearLayout)view.findViewById(R.id.answersContainer);

        hintScrollView = (ScrollView)view.findViewById(R.id.hintScrollView);

        statusLinearLayout = (LinearLayout)view.findViewById(R.id.statusLinearLayout);
        statusTextView = (TextView_Roboto)view.findViewById(R.id.statusTextView);
        cancelImageView = (ImageView)view.findViewById(R.id.cancelImageView);
        hintTextView = (TextView_Roboto)view.findViewById(R.id.hintTextView);

        hintButton = (Button)view.findViewById(R.id.hintButton);
        skipButton = (Button)view.findViewById(R.id.skipButton);
        nextButton = (Button)view.findViewById(R.id.nextButton);

        pastNumbersLinearLayout = (LinearLayout)view.findViewById(R.id.pastNumbersLinearLayout);
        currentNumberTextView = (TextView)view.findViewById(R.id.currentNumberTextView);
        nextNumbersLinearLayout = (LinearLayout)view.findViewById(R.id.nextNumbersLinearLayout);

        // The number of buttons in the layout caps how many answers a ticket can show.
        int numberOfButtons = answersContainer.getChildCount();

        for(int i = 0; i < numberOfButtons; ++i) {
            final TextView_Roboto answerButton = (TextView_Roboto)answersContainer.getChildAt(i);
            final int answer = i;

            assert answerButton != null;

            answerButtons.add(answerButton);
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap on a ticket counts. Later taps are ignored until Next
                    // puts -1 back.
                    if(getArguments().getInt(ARG_CURRENT_ANSWER) == -1) {
                        Training.current.setAnswer(answer);

                        // Stored before resetViews runs, because resetViews reads this value to
                        // switch to the answered state.
                        getArguments().putInt(ARG_CURRENT_ANSWER, answer);

                        if(Training.current.getCurrentTicket().rightAnswer == answer) {
                            statusTextView.setText("Правильно!");
                            statusLinearLayout.setBackgroundColor(0xFF579309);
                            // Colours the current ticket's pagination number green or red, indexed
                            // by currentTicketNumber.
                            ticketNumberViews.get(Training.current.currentTicketNumber).setBackgroundColor(0xFF00CC00);
                        } else {
                            statusTextView.setText("Ошибка!");
                            statusLinearLayout.setBackgroundColor(0xFFC5380E);
                            ticketNumberViews.get(Training.current.currentTicketNumber).setBackgroundColor(0xFFCC0000);
                        }

                        // With an answer stored, resetViews hides Skip, shows Next, and colours
                        // and strikes through the answers. showHint then opens the explanation
                        // automatically, except in an Examination.
                        resetViews();
                        showHint();
                    }
                }
            });
        }

        int numberOfTickets = Training.current.tickets.size();

        // An Examination gets 10 more number views than it has tickets. resetViews puts only
        // indexes below tickets.size() into the next strip, so the extra views stay unattached
        // until then.
        if(Training.current instanceof Examination) {
            numberOfTickets += 10;
        }

        for(int i = 0; i < numberOfTickets; ++i) {
            ticketNumberViews.add(createTicketNumberTextView(i));
        }

        // Both strips are emptied so that resetViews can fill them from ticketNumberViews.
        pastNumbersLinearLayout.removeAllViews();
        nextNumbersLinearLayout.removeAllViews();

        // The hint stays hidden until an answer is given or the hint button is pressed.
        hintScrollView.setVisibility(View.GONE);

        resetViews();

        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintScrollView.setVisibility(View.GONE);
                hintButton.setVisibility(View.VISIBLE);
            }
        });

        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHint();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping from the last ticket may first show the registration prompt. If the
                // prompt appears, this press does not advance; because the prompt is shown only
                // once, the next press does.
                if(Training.current.currentTicketNumber == Training.current.tickets.size() - 1 && showRegisterAlert()) {
                    return;
                }

                // Skip leaves ARG_CURRENT_ANSWER at -1, so the next ticket also starts unanswered.
                Training.current.nextTicket();
                ticketScrollView.pageScroll(View.FOCUS_UP);
                resetViews();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When exactly two wrong answers have been recorded, the same one-time prompt may
                // take this press instead of advancing.
                if(Training.current.wrongAnswers.size() == 2 && showRegisterAlert()) {
                    return;
               }

                Training.current.nextTicket();

                // Reset to -1 before resetViews, so the new ticket is drawn unanswered.
                getArguments().putInt(ARG_CURRENT_ANSWER, -1);

                hintScrollView.setVisibility(View.GONE);

                // The session ends when the training is no longer active or no unanswered tickets
                // remain. The return skips the redraw, because the activity is closing.
                if(!Training.current.isActive() || !Training.current.hasUnansweredTickets()) {
                    finish();

                    return;
                }

                ticketScrollView.pageScroll(View.FOCUS_UP);

                resetViews();
            }
        });

        return view;
    }

    /**
     * Builds the hint text from the ticket's HTML. Each span that has both a title and a data-ref
     * attribute becomes a link that opens a dialog listing the signs named in data-ref. Nothing
     * happens in an Examination or when there is no current ticket.
     */
    protected void showHint() {
        Ticket ticket = Training.current.getCurrentTicket();

        if(ticket == null || Training.current instanceof Examination) {
            return;
        }

        hintScrollView.setVisibility(View.VISIBLE);
        hintScrollView.pageScroll(View.FOCUS_UP);

        // ClickableSpan only receives taps when this movement method is set.
        hintTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Cleared first, because the pieces below are appended one by one.
        hintTextView.setText("");

        // Paragraph tags are removed and each paragraph end becomes a blank line, because every
        // piece is converted to HTML separately.
        String text = ticket.hint.replace("<p>", "").replace("</p>", "<br /><br />");

        Pattern titlePattern = Pattern.compile("title=\"([^\"]+)\"");
        Pattern dataRefPattern = Pattern.compile("data-ref=\"([^\"]+)\"");

        int nextPosition = 0;
        int start;
        int end;

        while(true) {
            // Each pass appends the text before the next span, handles the span, and then
            // continues after its closing tag. The loop stops when no complete span is left.
            start = text.indexOf("<span", nextPosition);
            end = text.indexOf("</span>", start);

            if(start == -1 || end == -1) {
                break;
            }

            hintTextView.append(Html.fromHtml(text.substring(nextPosition, start)));

            // The substring stops before the closing tag, so it holds the opening tag and the
            // inner text.
            String span = text.substring(start, end);
            Matcher titleMatcher = titlePattern.matcher(span);
            Matcher dataRefMatcher = dataRefPattern.matcher(span);

            if(titleMatcher.find() && dataRefMatcher.find()) {
                final String title = titleMatcher.group(1);
                // data-ref holds a comma-separated list, which is split into the sign names passed
                // to SignesView.
                final String signes = dataRefMatcher.group(1);

                SpannableString spannableString = new SpannableString(Html.fromHtml(span));
                // The whole rendered span is clickable. A tap opens a dialog titled from the title
                // attribute, and tapping the signs closes it.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        SignesView signesView = new SignesView(getActivity());
                        signesView.init(signes.split(","));

                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(title).setView(signesView).show();

                        signesView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                            }
                        });
                    }
                }, 0, spannableString.length(), 0);

                hintTextView.append(spannableString);
            } else {
                // A span without both attributes is shown as plain formatted text.
                hintTextView.append(Html.fromHtml(span));
            }

            // Skips the 7 characters of the closing tag.
            nextPosition = end + 7;
        }

        // Appends whatever follows the last span, or the whole text when there are no spans.
        hintTextView.append(Html.fromHtml(text.substring(nextPosition)));

        hintButton.setVisibility(View.GONE);
    }

    /**
     * Brings the views in line with the current ticket and the stored answer. The question,
     * picture, answer texts and pagination are rebuilt only when the question on screen differs;
     * the answered or unanswered state is applied on every call.
     */
    protected void resetViews() {
        Ticket ticket = Training.current.getCurrentTicket();

        if(ticket == null) {
            return;
        }

        // The hint button appears only after an answer, and never in an Examination.
        hintButton.setVisibility(Training.current instanceof Examination || getArguments().getInt(ARG_CURRENT_ANSWER) == -1 ? View.GONE : View.VISIBLE);

        // The check compares object identity, not text content. When it finds the same question,
        // the content and pagination are left as they are.
        if(questionTextView.getText() != ticket.question) {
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

            // Resetting the text, colour and background clears the strike-through and colours left
            // by the previous ticket.
            for(int i = 0; i < answerButtons.size(); ++i) {
                TextView_Roboto textView = answerButtons.get(i);

                if(ticket.answers.size() <= i) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(ticket.answers.get(i));
                    textView.setTextColor(0xFF222222);
                    textView.setBackgroundResourceAndKeepPadding(R.drawable.bg_training_button);
                }
            }

            // The displayed number is one-based.
            currentNumberTextView.setText(String.valueOf(Training.current.currentTicketNumber + 1));

            int i = -1;

            // Views before the current index go to the past strip and views after it (below
            // tickets.size()) go to the next strip. The current view is detached, because
            // currentNumberTextView shows that number. For example, moving from index 2 to 3
            // appends view 2 after views 0 and 1 in the past strip and takes view 3 out of the
            // next strip.
            for(TextView ticketNumberTextView : ticketNumberViews) {
                ++i;

                ViewGroup parent = (ViewGroup)ticketNumberTextView.getParent();

                if(i < Training.current.currentTicketNumber) {
                    if(parent != null) {
                        if(parent == pastNumbersLinearLayout) {
                            continue;
                        }

                        // An Android view can have only one parent, so it must be removed from its
                        // old container before addView.
                        parent.removeView(ticketNumberTextView);
                    }

                    pastNumbersLinearLayout.addView(ticketNumberTextView);

                    continue;
                }
                else if(i > Training.current.currentTicketNumber && i < Training.current.tickets.size()) {
                    if(parent != null) {
                        if(parent == nextNumbersLinearLayout) {
                            continue;
                        }

                        parent.removeView(ticketNumberTextView);
                    }

                    nextNumbersLinearLayout.addView(ticketNumberTextView);

                    continue;
                }

                if(parent != null) {
                    parent.removeView(ticketNumberTextView);
                }
            }
        }

        // Answered state: Next replaces Skip, the right answer gets the correct background and the
        // others the wrong one. The chosen answer keeps dark text, the rest turn grey, and every
        // wrong answer is struck through.
        if(getArguments().getInt(ARG_CURRENT_ANSWER) != -1) {
            skipButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);

            for(int i = 0; i < answerButtons.size(); ++i) {
                TextView_Roboto button = answerButtons.get(i);

                button.setBackgroundResourceAndKeepPadding(ticket.rightAnswer == i ? R.drawable.bg_training_button_correct : R.drawable.bg_training_button_wrong);
                button.setTextColor(getArguments().getInt(ARG_CURRENT_ANSWER) == i ? 0xFF222222 : 0xFF999999);

                if(ticket.rightAnswer != i) {
                    SpannableString spannableString = new SpannableString(button.getText());
                    spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), 0);
                    button.setText(spannableString);
                }
            }
        } else {
            skipButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a white, one-based page number with 5dp padding. Its background shows any answer
     * already recorded for that index: green if right, red if wrong, none if unanswered.
     */
    protected TextView createTicketNumberTextView(int number) {
        TextView_Roboto textView = new TextView_Roboto(App.context);
        textView.setPadding(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
        textView.setText(String.valueOf(number + 1));
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_training_pagination));

        Training.Answer answer = Training.current.answers.get(number);

        if(answer != null) {
            textView.setBackgroundColor(answer.isRight() ? 0xFF00CC00 : 0xFFCC0000);
        }

        return textView;
    }

    /**
     * Closes the training, shows the results screen, then closes the host activity.
     */
    protected void finish() {
        Training.current.finish();
        TrainingResultsActivity.show();

        getActivity().finish();
    }

    /**
     * Returns true only when the dialog is actually shown, which is what makes Skip and Next hold
     * their move. The flag is set before the authorization check, so an authorized user also uses
     * up the single chance.
     */
    protected boolean showRegisterAlert() {
        if(isRegisterAlertAlreadyShowed) {
            return false;
        }

        isRegisterAlertAlreadyShowed = true;

        if(UserData.isUserAuthorized()) {
            return false;
        }

        // Registration opens AuthActivity; Later only dismisses the dialog.
        new AlertDialog.Builder(getActivity()).setTitle("Предлагаем зарегистрироваться").setMessage(getActivity().getString(R.string.register_info)).setPositiveButton("Регистрация", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AuthActivity.show(getActivity());
            }
        }).setNegativeButton("Позже", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

        return true;
    }

}
