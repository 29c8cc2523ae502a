/*
 * Holds the single active quiz session in the static current field: its tickets, the answers keyed
 * by ticket position, and the wrong answers. A session is created by startNewTraining or a
 * subclass's starter, which calls init to collect tickets. The UI then cycles through
 * getCurrentTicket, setAnswer and nextTicket, and setAnswer calls finish once every position is
 * answered. Card trainings save and restore progress through UserStatistics, while theme trainings
 * write each answer to per-ticket statistics as it arrives.
 */
package ru.weltetor.pdd.data;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.weltetor.pdd.data.entries.Theme;
import ru.weltetor.pdd.data.entries.Ticket;

public class Training {

    public static Training current = new Training();
    /**
     * -1 marks a theme training; startNewTraining never sets both a card and a theme.
     */
    public int card = -1;
    public Theme theme = null;
    public final List<Ticket> tickets = new ArrayList<>();
    /**
     * Keyed by index in tickets, not by ticket id; its size is the number of answered positions.
     */
    public final SparseArray<Answer> answers = new SparseArray<>();
    public final List<Answer> wrongAnswers = new ArrayList<>();
    /**
     * In milliseconds; init may move it back to include time from an earlier saved session.
     */
    public long startUTC = System.currentTimeMillis();
    public long endUTC = -1;
    public int currentTicketNumber = 0;

    public static void startNewTraining(int card, Theme theme) {
        current = new Training();
        current.card = (theme != null) ? -1 : card;
        current.theme = theme;
        current.init();
    }

    protected void init() {
        if (theme == null) {
            for (Ticket ticket : Data.tickets) {
                if (ticket.card == card) {
                    tickets.add(ticket);
                }
            }

            // Restores saved progress for this card through UserStatistics, which backdates startUTC
            // by its recorded time when a pause is restored; a restored session already past two
            // mistakes is wiped and restarts at the first ticket.
            UserStatistics.revertCardTrainingStatus(this);

            if (wrongAnswers.size() > 2) {
                answers.clear();
                wrongAnswers.clear();
                currentTicketNumber = 0;
            }
        } else {
            tickets.addAll(theme.getTickets());
        }
        // Puts tickets in id order; subclasses override this to keep their own order.
        sortTickets();
    }

    public boolean hasUnansweredTickets() {
        return tickets.size() > answers.size();
    }

    public Ticket getCurrentTicket() {
        return tickets.get(currentTicketNumber);
    }

    /**
     * Steps forward cyclically to the next unanswered position, and the guard ensures the loop
     * ends; e.g. with 20 tickets, current 19 and position 0 answered, it lands on 1.
     */
    public void nextTicket() {
        if (hasUnansweredTickets()) {
            do {
                currentTicketNumber = ++currentTicketNumber % tickets.size();
            } while (answers.indexOfKey(currentTicketNumber) >= 0);
        }
    }

    public void setAnswer(int number) {
        if (hasUnansweredTickets()) {
            Ticket ticket = getCurrentTicket();

            Answer answer = new Answer();
            answer.ticket = ticket;
            answer.number = number;
            // The answer is stored before the unanswered check below, which is how the last answer
            // triggers finish.
            answers.put(currentTicketNumber, answer);
            if (answer.ticket.rightAnswer != number) {
                wrongAnswers.add(answer);
                // A third mistake fails a card training: answers so far are written to per-ticket
                // statistics and the ticket's pause is removed.
                if (card != -1 && wrongAnswers.size() >= 3) {
                    UserStatistics.removePauseForTicket(answer.ticket);
                    updateStatistics();
                }
                Statistics.sendUserAction("Неправильный ответ на вопрос #" + ticket.id + ": " + (number + 1));
            } else {
                Statistics.sendUserAction("Правильный ответ на вопрос #" + ticket.id + ": " + (number + 1));
            }

            if (card != -1) {
                // Card progress is saved only while the session can still pass, so a failed
                // attempt is not restored later.
                if (wrongAnswers.size() < 3) {
                    UserStatistics.saveCardTrainingStatus(this);
                }
            } else {
                // In theme training each answer updates per-ticket statistics at once, and if this
                // changes its card's status, the ticket's pause is cleared.
                int lastStatus = UserStatistics.getCardStatus(ticket.card);
                UserStatistics.setTicketAnswer(ticket, answer.number);
                int currentStatus = UserStatistics.getCardStatus(ticket.card);
                if (lastStatus != currentStatus) {
                    UserStatistics.removePauseForTicket(ticket);
                }
            }

            if (!hasUnansweredTickets()) {
                finish();
            }

            UserStatistics.updateTrainingTime(this);
        }
    }

    /**
     * Only card trainings write here, copying the answers at positions 0–19.
     */
    protected void updateStatistics() {
        if (card != -1) {
            for (int i = 0; i < 20; i++) {
                Answer answer = answers.get(i);
                if (answer != null) {
                    UserStatistics.setTicketAnswer(answer.ticket, answer.number);
                }
            }
        }
    }

    public boolean isActive() {
        return endUTC == -1;
    }

    public boolean isFailed() {
        return wrongAnswers.size() > 2;
    }

    public void finish() {
        endUTC = System.currentTimeMillis();
        sortWrongAnswers();
        updateStatistics();
    }

    /**
     * Milliseconds as an int: the running time if unfinished, otherwise the final duration.
     */
    public int getTime() {
        return (int)((endUTC == -1) ? (System.currentTimeMillis() - startUTC) : (endUTC - startUTC));
    }

    protected void sortTickets() {
        Collections.sort(tickets, new Comparator<Ticket>() {
            @Override
            public int compare(Ticket lhs, Ticket rhs) {
                return (lhs.id > rhs.id) ? 1 : ((lhs.id < rhs.id) ? -1 : 0);
            }
        });
    }

    protected void sortWrongAnswers() {
        Collections.sort(wrongAnswers, new Comparator<Answer>() {
            @Override
            public int compare(Answer lhs, Answer rhs) {
                return (lhs.ticket.id > rhs.ticket.id) ? 1 : ((lhs.ticket.id < rhs.ticket.id) ? -1 : 0);
            }
        });
    }

    public class Answer {

        public Ticket ticket;
        /**
         * -1 until setAnswer stores the chosen index.
         */
        public int number = -1;

        public boolean isRight() {
            return ticket.rightAnswer == number;
        }

    }
}
