/*
 * Runs an exam as a special training that skips the card and theme loading. It assembles 20
 * tickets from four distinct random cards, five per section, and judges pass or fail by mistakes
 * and elapsed time. In is2014 mode, one or two mistakes add tickets when the base 20 are done:
 * five more per mistake, from the same section of another unused card. The inherited sorting is
 * disabled so tickets stay in the order drawn.
 */
package ru.weltetor.pdd.data;

import java.util.ArrayList;
import java.util.List;

import ru.weltetor.pdd.util.Utils;

public class Examination extends Training {

    public boolean is2014;
    /**
     * Card numbers already drawn, so no card repeats across the base exam and its extensions.
     */
    protected List<Integer> usedCards = new ArrayList<>();

    public static void startExamination(boolean is2014) {
        current = new Examination();
        ((Examination)current).is2014 = is2014;
        current.init();
    }

    @Override
    protected void init() {
        // Ticket ids follow card*20 + section*5 + x, with card in 0–39 and x in 1–5; e.g. card 3,
        // section 2 gives ids 71–75.
        for (int i = 0; i < 4; i++) {
            int card;
            do {
                card = Utils.randomizer.nextInt(40);
            } while (usedCards.contains(card));
            usedCards.add(card);
            for (int x = 1; x < 6; x++) {
                tickets.add(Data.ticketsById.get(card * 20 + i * 5 + x));
            }
        }
    }

    @Override
    public boolean isActive() {
        // The exam keeps running while there are at most two mistakes, no more than one mistake
        // per five extra tickets, it is unfinished, and the time is under one minute per ticket;
        // e.g. 30 tickets allow (30−20)/5 = 2 mistakes and 30 minutes.
        return wrongAnswers.size() <= 2 && (tickets.size() <= 20 || wrongAnswers.size() <= (tickets.size() - 20) / 5) && super.isActive() && System.currentTimeMillis() - startUTC < tickets.size() * 60000;
    }

    @Override
    public boolean isFailed() {
        // Applies the same limits as isActive to a finished exam, with elapsed time measured up to
        // endUTC.
        return wrongAnswers.size() > 2 || (tickets.size() > 20 && wrongAnswers.size() > (tickets.size() - 20) / 5) || endUTC - startUTC > tickets.size() * 60000;
    }

    @Override
    public void finish() {
        // Appending tickets makes hasUnansweredTickets true again, so answering continues; once
        // the size is no longer 20, the next finish goes to super.finish.
        if (is2014 && tickets.size() == 20 && wrongAnswers.size() > 0 && wrongAnswers.size() <= 2) {
            for (Training.Answer wrongAnswer : wrongAnswers) {
                int card;
                do {
                    card = Utils.randomizer.nextInt(40);
                } while (usedCards.contains(card));
                usedCards.add(card);
                // Recovers the section from the wrong ticket's id; e.g. id 71 gives ((71−1)/5)%4 =
                // 2.
                int section = ((wrongAnswer.ticket.id - 1) / 5) % 4;
                for (int x = 1; x < 6; x++) {
                    tickets.add(Data.ticketsById.get(card * 20 + section * 5 + x));
                }
            }
        } else {
            super.finish();
        }
    }

    @Override
    protected void sortTickets() {
    }

    @Override
    protected void sortWrongAnswers() {
    }

}
