/*
 * Keeps the user's test progress in one private SharedPreferences file and exchanges it with a
 * server. Per-ticket answers and their times are stored under keys ending in the ticket id, and
 * paused card trainings under keys ending in the card number. Card, theme, recommendation and
 * exam-chance figures are all computed from those stored values. Each stored answer schedules a
 * throttled synchronize, which sends every answer, pause and the clear time, then writes the
 * server's changes back into the same preferences and may delete data older than the clear time.
 */
package ru.weltetor.pdd.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltetor.api.Request;
import ru.weltetor.pdd.App;
import ru.weltetor.pdd.activities.BaseActionBarActivity;
import ru.weltetor.pdd.data.entries.Theme;
import ru.weltetor.pdd.data.entries.Ticket;
import ru.weltetor.pdd.network.StatisticsRequest;

/**
 * Статистика пользователя и методы для работы с ней.
 */
public class UserStatistics {
	protected static final String TAG = UserStatistics.class.getName();
	/**
	 * Built when the class loads, so App.context must already be set by then; every method reads
	 * and writes through this one instance.
	 */
	protected static final SharedPreferences prefs = App.context.getSharedPreferences(
			"user_statistics", Context.MODE_PRIVATE);

	/**
	 * Holds the chosen answer index; a missing key is read as -1, meaning no answer.
	 */
	protected static final String PREF_TICKET_ANSWER_PREFIX = "ticket_answer_"; // number
	protected static final String PREF_CARD_TRAINING_STATUS_PREFIX = "card_training_status_"; // number
	/**
	 * Time spent on a card, stored in milliseconds; the server exchanges it in seconds.
	 */
	protected static final String PREF_CARD_TRAINING_TIME_PREFIX = "card_training_time_"; // number
	/**
	 * Last change of the card, in seconds since the epoch; clearOldData compares it with the clear
	 * time.
	 */
	protected static final String PREF_CARD_TRAINING_TIMESTAMP_PREFIX = "card_training_timestamp_"; // number
	protected static final String PREF_ANSWER_TIMESTAMP_PREFIX = "answer_timestamp_"; // number
	protected static final String PREF_CLEAR_TIMESTAMP = "clear_timestamp";

	/** Минимальный интервал между синхронизациями. */
	protected static final long SYNCHRONIZE_PERIOD = 60 * 1000; // 1 минута

	/** Когда нужно выполнить следующую синхронизацию, по UTC */
	protected static long nextSynchronizeUTC = 0;

	/**
	 * Поставить ответ на вопрос.
	 * @param ticket
	 * @param answerIndex
	 */
	public static void setTicketAnswer(Ticket ticket, int answerIndex) {
		// commit() writes synchronously, so the delayed synchronize below reads the new answer.
		// Both timestamps are in seconds; the card timestamp is also bumped so this card counts as
		// changed.
		prefs.edit()
					.putInt(PREF_TICKET_ANSWER_PREFIX + ticket.id, answerIndex)
					.putLong(PREF_ANSWER_TIMESTAMP_PREFIX + ticket.id, System.currentTimeMillis() / 1000)
					.putLong(PREF_CARD_TRAINING_TIMESTAMP_PREFIX + ticket.card, System.currentTimeMillis() / 1000)
					.commit();

		// Posted to the main looper, so the sync check runs on the UI thread one second later;
		// trySynchronize drops it when a sync ran less than SYNCHRONIZE_PERIOD ago.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				trySynchronize();
			}
		}, 1000); // через секунду пытаемся синхронизировать
	}

	public static long getAnswerTimestamp(int ticketId) {
		// Returns 0 when the ticket has never been answered.
		return prefs.getLong(PREF_ANSWER_TIMESTAMP_PREFIX + ticketId, 0);
	}

	/**
	 * Сохранить состояние тренировки во время паузы.
	 * @param training
	 */
	public static void saveCardTrainingStatus(Training training) {
		// answers is keyed by ticket position, so a size of 20 means every position of a card is
		// answered.
		if (training.answers.size() == 20) {
			// если все ответы есть - карточка пройдена, ничего смысла хранить нет
			prefs.edit()
						.remove(PREF_CARD_TRAINING_STATUS_PREFIX + training.card)
						.commit();
		} else {
			StringBuilder values = new StringBuilder();

			// Each position gets a leading "|" and either its answer number or -1. Example: three
			// tickets with answers {0: 2, 2: 1} give "|2|-1|1", stored as "2|-1|1" after
			// substring(1) drops the first separator.
			for (int i = 0; i < training.tickets.size(); i++) {
				values.append("|");
				if (training.answers.indexOfKey(i) < 0) {
					values.append(-1);
				} else {
					values.append(training.answers.get(i).number);
				}
			}

			// With no tickets the builder stays empty and nothing is written, so an earlier saved
			// status is kept.
			if (values.length() != 0) {
				prefs.edit()
							.putString(PREF_CARD_TRAINING_STATUS_PREFIX + training.card, values.toString().substring(1))
							.putLong(PREF_CARD_TRAINING_TIMESTAMP_PREFIX + training.card, System.currentTimeMillis() / 1000)
							.commit();
			}
		}
	}

	/**
	 * Вернуть состояние тренировки после паузы.
	 * @param training
	 */
	public static void revertCardTrainingStatus(Training training) {
		String status = prefs.getString(PREF_CARD_TRAINING_STATUS_PREFIX + training.card, "");

		// Only a status that still holds "-1" is replayed, because a status with every position
		// answered is a finished card, not a pause. The pause's recorded time backdates startUTC
		// before the replayed answers store the time again. Each value sets its answer and then
		// moves to the next ticket, so the order of values must match the ticket order of the training.
		if (status.contains("-1")) {
			// Stored time is in milliseconds, so startUTC is assumed to be in milliseconds too.
			training.startUTC -= getCardTrainingTime(training);
			// The pipe is escaped because split takes a regular expression in which a bare "|"
			// means alternation.
			String[] values = status.split("\\|");
			for (String value : values) {
				// A value that is not an integer makes parseInt throw NumberFormatException.
				int answer = Integer.parseInt(value);
				if (answer != -1) {
					training.setAnswer(answer);
				}
				training.nextTicket();
			}
		}
	}

	/**
	 * Вернуть сохранённое время карточки.
	 * @param training
	 * @return
	 */
	public static int getCardTrainingTime(Training training) {
		return prefs.getInt(PREF_CARD_TRAINING_TIME_PREFIX + training.card, 0);
	}

	/**
	 * Сохранить время карточки.
	 * @param training
	 */
	public static void updateTrainingTime(Training training) {
		// A card of -1 is a training not tied to a card, so no time is kept for it.
		if (training.card != -1) {
			prefs.edit().putInt(PREF_CARD_TRAINING_TIME_PREFIX + training.card, training.getTime()).commit();
		}
	}

	public static long getClearTimestamp() {
		return prefs.getLong(PREF_CLEAR_TIMESTAMP, 0);
	}

	public static void setClearTimestamp(long timestamp) {
		prefs.edit().putLong(PREF_CLEAR_TIMESTAMP, timestamp).commit();
	}

	/**
	 * @param ticketId
	 * @return <code>true</code> - дан верный ответ, иначе <code>false</code>
	 */
	public static boolean isCorrectAnswer(int ticketId) {
		// An unanswered ticket is read as -1 and only matches when rightAnswer is also -1.
		int answer = prefs.getInt(PREF_TICKET_ANSWER_PREFIX + ticketId, -1);
		return Data.ticketsById.get(ticketId).rightAnswer == answer;
	}

	/**
	 * Статус карточки.
	 * @param number
	 * @return <code>1</code> - пройдена, <code>0</code> - провалена, <code>-1</code> - иначе
	 */
	public static int getCardStatus(int number) {
		int rightAnswers = 0;
		int wrongAnswers = 0;

		// Card n covers ticket ids 20n-19 through 20n; card 2 covers 21..40.
		int cardBeginTicketId = number * 20 - 19;

		for (int i = 0; i < 20; i++) {
			int ticketId = cardBeginTicketId + i;
			int answer = prefs.getInt(PREF_TICKET_ANSWER_PREFIX + ticketId, -1);
			if (answer != -1) {
				if (Data.ticketsById.get(ticketId).rightAnswer == answer) {
					rightAnswers++;
				} else {
					wrongAnswers++;
				}
			}
			// Tickets are scanned in order and the result is returned as soon as either threshold
			// is reached. Example: 17 right, 2 wrong and 1 unanswered reaches neither and ends at
			// -1.
			if (rightAnswers == 18) {
				return 1;
			}
			if (wrongAnswers == 3) {
				return 0;
			}
		}

		return -1;
	}

	/**
	 * Вернуть количество правильных ответов для заданной карточки.
	 * @param number
	 * @return
	 */
	public static int getNumberOfCorrectAnswersForCard(int number) {
		int ticketsPassed = 0;
		int cardBeginTicketId = number * 20 - 19;

		// A paused card is counted from its saved positions instead of the stored per-ticket
		// answers.
		String status = prefs.getString(PREF_CARD_TRAINING_STATUS_PREFIX + number, "");
		if (status.length() == 0) {
			for (int ticket = 0; ticket < 20; ticket++) {
				if (isCorrectAnswer(cardBeginTicketId + ticket)) {
					ticketsPassed++;
				}
			}
		} else {
			String[] values = status.split("\\|");
			// Reads exactly 20 positions, so the saved status must hold at least 20 values;
			// position i maps to ticket id cardBeginTicketId + i.
			for (int i = 0; i < 20; i++) {
				String value = values[i];
				int answer = Integer.parseInt(value);
				if (answer != -1) {
					Ticket ticket = Data.ticketsById.get(cardBeginTicketId + i);
					if (answer == ticket.rightAnswer) {
						ticketsPassed++;
					}
				}
			}
		}

		return ticketsPassed;
	}

	/**
	 * Вернуть количество правильных ответов для заданной темы.
	 * @param number
	 * @return
	 */
	public static int getNumberOfCorrectAnswersForTheme(int number) {
		int ticketsPassed = 0;

		// Scans every ticket, so the cost grows with the whole ticket list, not with the theme
		// size.
		for (Ticket ticket : Data.tickets) {
			if (ticket.theme == number && isCorrectAnswer(ticket.id)) {
				ticketsPassed++;
			}
		}
		return ticketsPassed;
	}

	/**
	 * Вернуть рекомендуемые для тренировки темы
	 * @return
	 */
	public static List<Theme> getRecommendedThemes() {
		final Map<Theme, Float> weights = new HashMap<Theme, Float>();

		// Works on a copy so sorting and removing never touch Data.themes.
		List<Theme> themes = new ArrayList<Theme>(Data.themes);

		// для бесплатных пользователей учитываем только первые 10 тем, а также добавляем бонусные
		if (!UserData.isPremium()) {
			int themesNumber = 10;

			if (UserData.isUserLeftReview()) {
				themesNumber += 5;
			}

			if (UserData.isUserToldFriends()) {
				themesNumber += 5;
			}

			// Free users see 10 themes, 15 or 20 with the bonuses; Data.themes must hold at least
			// that many or subList throws.
			themes = themes.subList(0, themesNumber);
		}

		for (Theme theme : themes) {
			// Weight is the fraction answered correctly; 12 of 20 correct gives 0.6.
			weights.put(theme, (float) getNumberOfCorrectAnswersForTheme(theme.id) / theme.ticketsNumber);
		}

		// Ascending order puts the least mastered themes first.
		Collections.sort(themes, new Comparator<Theme>() {
			@Override
			public int compare(Theme lhs, Theme rhs) {
				return weights.get(lhs).compareTo(weights.get(rhs));
			}
		});

		// Keeps only the first five; with five or fewer themes delete is not positive and nothing
		// is removed.
		int delete = themes.size() - 5;
		for (int i = 0; i < delete; i++) {
			themes.remove(5);
		}

		return themes;
	}

	/**
	 * Высчитать шанс сдать ПДД.
	 * @return
	 */
	public static int getExaminationChance() {
		float chance = 0;

		// Card indices here start at 0, so card c covers ticket ids 20c+1..20c+20.
		for (int card = 0; card < 40; card++) {
			int rightAnswers = 0;

			for (int ticket = 1; ticket <= 20; ticket++){
				if (isCorrectAnswer(card * 20 + ticket)) {
					rightAnswers++;
				}
			}

			// Each of 40 cards passed with 18 or more correct answers adds 2.5, so all 40 give
			// 100; ten passed cards give 25.
			if (rightAnswers >= 18) {
				chance += 2.5f;
			}
		}

		return (int) chance;
	}

	public static void trySynchronize() {
		// Only this entry point honours the throttle; synchronize itself runs whenever the user is
		// authorized.
		if (UserData.isUserAuthorized() && nextSynchronizeUTC <= System.currentTimeMillis()) {
			synchronize();
		}
	}

	/**
	 * Выполнить синхронизацию данных между клиентом и сервером.
	 */
	public static void synchronize() {
		if (UserData.isUserAuthorized()) {
			// Set before the request is sent, so calls to trySynchronize in the next minute are
			// skipped even while the request is in flight or after it fails.
			nextSynchronizeUTC = System.currentTimeMillis() + SYNCHRONIZE_PERIOD;

			List<StatisticsRequest.Answer> answers = new ArrayList<StatisticsRequest.Answer>();

			for (Ticket ticket : Data.tickets) {
				int answer = prefs.getInt(PREF_TICKET_ANSWER_PREFIX + ticket.id, -1);
				if (answer != -1) {
					answers.add(new StatisticsRequest.Answer()
										.setQuestionId(ticket.id)
										.setAnswer(answer)
										.setTimestamp((int) getAnswerTimestamp(ticket.id)));
				}
			}

			List<StatisticsRequest.Pause> pauses = new ArrayList<StatisticsRequest.Pause>();

			for (int card = 1; card < 41; card++) {
				String statusString = prefs.getString(PREF_CARD_TRAINING_STATUS_PREFIX + card, "");
				String[] values;
				// Only a status still holding "-1" is sent as a pause state; a fully answered
				// status is treated as no pause.
				if (statusString.contains("-1")) {
					values = statusString.split("\\|");
				} else {
					values = new String[0];
				}

				int status = -1;

				if (values.length == 0) {
					// если заданная карточка не на паузе, то пытаемся расчитывать её статус
					int failedAnswers = 0;
					int answersNumber = 20;
					for (int ticket = 1; ticket <= 20; ticket++) {
						int number = card * 20 - 20 + ticket;
						// Integer.MIN_VALUE as the default tells a missing key apart from a stored
						// -1, which a server change can write.
						if (prefs.getInt(PREF_TICKET_ANSWER_PREFIX + number, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
							answersNumber--;
						} else if (!isCorrectAnswer(number)) {
							failedAnswers++;
						}
					}
					// Three or more wrong answers fail the card; otherwise 18 correct pass it.
					// Example: 19 answered with 1 wrong gives 18 and status 1.
					if (failedAnswers > 2) {
						status = 0;
					} else if (answersNumber - failedAnswers >= 18) {
						status = 1;
					} else {
						status = -1;
					}
				}

				// A card is sent if it has a pause state or a decided status; a paused card is
				// sent with status -1.
				if (status != -1 || values.length != 0) {
					pauses.add(new StatisticsRequest.Pause()
										.setId(card)
										.setState(values)
										.setStatus(status)
										.setTime(prefs.getInt(PREF_CARD_TRAINING_TIME_PREFIX + card, 0) / 1000) // на сервере время в секундах
										.setTimestamp(prefs.getLong(PREF_CARD_TRAINING_TIMESTAMP_PREFIX + card, 0)));
				}
			}

			new StatisticsRequest()
							.setClearTimestamp(getClearTimestamp())
							.setAnswers(answers)
							.setPauses(pauses)
							.send(new Request.IRequestCallback() {
								@Override
								public void onResponse(Request request, JSONObject json) {

									// Изменения ответов
									JSONObject answerJson = json.optJSONObject("answer");
									if (answerJson != null) {
										JSONArray changesArray = answerJson.optJSONArray("changes");
										if (changesArray != null) {
											SharedPreferences.Editor editor = prefs.edit();

											for (int index = 0; index < changesArray.length(); index++) {
												JSONObject changeObject = changesArray.optJSONObject(index);
												if (changeObject != null) {
													// Missing fields default to "-1"; a change without a
													// question id is skipped, while a missing answer is
													// stored as -1.
													int questionId = Integer.parseInt(changeObject.optString("questionId", "-1"));
													int answer = Integer.parseInt(changeObject.optString("answer", "-1"));
													int timestamp = Integer.parseInt(changeObject.optString("timestamp", "-1"));

													if (questionId != -1) {
														editor
																	.putInt(PREF_TICKET_ANSWER_PREFIX + questionId, answer)
																	.putLong(PREF_ANSWER_TIMESTAMP_PREFIX + questionId, timestamp);
													}
												}
											}

											// All changes are written in one commit after the
											// loop.
											editor.commit();
										}

										// Сохранение состояния пауз
										JSONArray pausesArray = answerJson.optJSONArray("pauses");
										if (pausesArray != null) {
											SharedPreferences.Editor editor = prefs.edit();

											for (int index = 0; index < pausesArray.length(); index++) {
												JSONObject pauseObject = pausesArray.optJSONObject(index);

												// The payload values are read as strings and parsed,
												// so a non-integer value throws
												// NumberFormatException.
												int card = Integer.parseInt(pauseObject.optString("id", "-1"));
												int time = Integer.parseInt(pauseObject.optString("time", "-1")); // приходит в секундах
												int timestamp = Integer.parseInt(pauseObject.optString("timestamp", "-1"));

												String statusString = "";

												JSONArray statusArray = pauseObject.optJSONArray("state");
												// The state is always rebuilt as 20 values, with -1
												// for positions that are absent or not integers; an
												// empty or missing state removes the local pause.
												if (statusArray != null && statusArray.length() > 0) {
													for (int i = 0; i < 20; i++) {
														if (i > 0) {
															statusString += "|";
														}
														statusString += statusArray.optInt(i, -1);
													}
												}

												if (statusString.isEmpty()) {
													editor.remove(PREF_CARD_TRAINING_STATUS_PREFIX + card);
												} else {
													editor.putString(PREF_CARD_TRAINING_STATUS_PREFIX + card, statusString);
												}

												editor
															// с сервера приходит в секундах, на клиенте считаем в милисекундах
															.putInt(PREF_CARD_TRAINING_TIME_PREFIX + card, time * 1000)
															.putLong(PREF_CARD_TRAINING_TIMESTAMP_PREFIX + card, timestamp);
											}

											editor.commit();
										}

										// Проверяем, не изменилось ли время очистки данных
										long newClearTimestamp = answerJson.optLong("clear_timestamp", getClearTimestamp());
										if (newClearTimestamp != getClearTimestamp()) {
											setClearTimestamp(newClearTimestamp);
											clearOldData(); // удаляем старые данные
										}

										// Refreshes the shown activity after the new answers and
										// pauses are stored.
										if (BaseActionBarActivity.current != null) {
											BaseActionBarActivity.current.updateUI();
										}
									}
								}

								// Nothing is retried here; the next trySynchronize after the
								// throttle interval sends the data again.
								@Override
								public void onFailed(Request request) {
									// nop
								}
							});
		}
	}

	/**
	 * Удалить паузу для карточки заданного вопроса.
	 * @param ticket
	 */
	public static void removePauseForTicket(Ticket ticket) {
		// Acts only when a pause exists; the card timestamp is bumped so the removal counts as a
		// newer change than the old pause.
		if (!prefs.getString(PREF_CARD_TRAINING_STATUS_PREFIX + ticket.card, "").isEmpty()) {
			prefs.edit()
						.remove(PREF_CARD_TRAINING_STATUS_PREFIX + ticket.card)
						.putLong(PREF_CARD_TRAINING_TIMESTAMP_PREFIX + ticket.card, System.currentTimeMillis() / 1000)
						.commit();
		}
	}

	/**
	 * Очистить статистику.
	 * Удаляем информацию из кэша и сообщаем об этом серверу.
	 */
	public static void clearStatistics() {
		// The clear time must be saved before clearOldData, which reads it, and before
		// synchronize, which sends it to the server.
		setClearTimestamp(System.currentTimeMillis() / 1000);
		clearOldData();
		synchronize();
	}

	/**
	 * Удалить данные из кэша, которые старше времени очистки.
	 */
	protected static void clearOldData() {
		long clearTimestamp = getClearTimestamp();

		SharedPreferences.Editor editor = prefs.edit();

		for (int i = 1; i <= 800; i++) {
			// A missing timestamp defaults to the clear time itself, which is not older, so such
			// entries are kept. Example: with a clear time of 1000, an answer at 999 is removed
			// and one at 1000 stays.
			long answerTimestamp = prefs.getLong(PREF_ANSWER_TIMESTAMP_PREFIX + i, clearTimestamp);

			if (answerTimestamp < clearTimestamp) {
				editor.remove(PREF_TICKET_ANSWER_PREFIX + i);
				editor.remove(PREF_ANSWER_TIMESTAMP_PREFIX + i);
			}
		}
		// Card numbers run from 1 to 40, matching the 800 ticket ids above.
		for (int i = 1; i <= 40; i++) {
			long cardTimestamp = prefs.getLong(PREF_CARD_TRAINING_TIMESTAMP_PREFIX + i, clearTimestamp);

			if (cardTimestamp < clearTimestamp) {
				editor.remove(PREF_CARD_TRAINING_STATUS_PREFIX + i);
				editor.remove(PREF_CARD_TRAINING_TIME_PREFIX + i);
				editor.remove(PREF_CARD_TRAINING_TIMESTAMP_PREFIX + i);
			}
		}

		// All removals are applied in one commit.
		editor.commit();
	}
}
