/*
 * Holds a list of timed second-screen events (questions, host images and player teams) and builds
 * it either from hard-coded values or from a JSON payload. In the JSON case each field is
 * decrypted by one ApiCrypter set up from the payload's "iv" value and then URL-decoded. parseJSON
 * merges questions, images and teams into one list kept in ascending time, and gives each question
 * a gap to the next one; parseJSONQuestions reads only questions and sets no gap. logData writes
 * the resulting list to the Android debug log.
 */
package kz.tv7.boom.models;

import android.util.Log;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import kz.tv7.boom.ApiCrypter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its only state is m_dataList, which each factory method here assigns right after calling the
 * constructor, because the field has no initializer.
 */
public class SecondScreenData
{
	/**
	 * Returns a fixed list written in ascending time: a host event at 30, a players event at 63,
	 * then eight questions from 251 to 1330. The question type matches the answer count (four Q4
	 * with 4 answers, three Q5 with 5, one Q8 with 8), and m_time_next_q is not set on any of
	 * them.
	 */
	public static SecondScreenData makeTestData()
	{
		SecondScreenData data = new SecondScreenData();
		// The list must be created here, since the field starts out null.
		data.m_dataList = new ArrayList<SecondScreenModel>();

		SecondScreenModelHost host = new SecondScreenModelHost();
		host.m_type = SecondScreenConst.EVENT_HOST;
		host.m_time = 30;
		host.m_name = "Иван Петров";
		host.m_img_url = "";
		host.m_text = "Шоу \"BOOM!\" — выпуск №3";
		data.m_dataList.add(host);

		SecondScreenModelPlayers players = new SecondScreenModelPlayers();
		players.m_type = SecondScreenConst.EVENT_PLAYERS;
		players.m_time = 63;
		players.m_name1 = "Анна Смирнова";
		players.m_img_url1 = "";
		players.m_text1 = "Телеведущая";
		players.m_name2 = "Олег";
		players.m_img_url2 = "";
		players.m_text2 = "Реппер";
		players.m_name3 = "Павел Соколов";
		players.m_img_url3 = "";
		players.m_text3 = "Вокалист";
		players.m_name4 = "Мария Кузнецова";
		players.m_img_url4 = "";
		players.m_text4 = "Дизайнер";
		data.m_dataList.add(players);

		SecondScreenModelQ q1 = new SecondScreenModelQ();
		q1.m_type = SecondScreenConst.EVENT_Q4;
		q1.m_time = 251;
		q1.m_question = "В каком из этих фильмов главный герой  воевал во Вьетнаме?";
		// Answers are numbered from 0, and m_correct names one of those numbers; for this question
		// m_correct 1 selects the second answer.
		q1.m_answers.add(new SSQModel().number(0).answer("Рокки"));
		q1.m_answers.add(new SSQModel().number(1).answer("Форест Гамп"));
		q1.m_answers.add(new SSQModel().number(2).answer("Аватар"));
		q1.m_answers.add(new SSQModel().number(3).answer("Молчание ягнят"));
		q1.m_correct = 1;
		data.m_dataList.add(q1);

		SecondScreenModelQ q2 = new SecondScreenModelQ();
		q2.m_type = SecondScreenConst.EVENT_Q4;
		q2.m_time = 356;
		q2.m_question = "Какое слово чаще всего звучит в песне Мурата Насырова \"Я - это ты\"?";
		q2.m_answers.add(new SSQModel().number(0).answer("Она"));
		q2.m_answers.add(new SSQModel().number(1).answer("Ты"));
		q2.m_answers.add(new SSQModel().number(2).answer("Я"));
		q2.m_answers.add(new SSQModel().number(3).answer("Мы"));
		q2.m_correct = 2;
		data.m_dataList.add(q2);

		SecondScreenModelQ q3 = new SecondScreenModelQ();
		q3.m_type = SecondScreenConst.EVENT_Q4;
		q3.m_time = 482;
		q3.m_question = "Какой из этих фильмов получил \"Оскар\" за лучшую режиссерскую работу?";
		q3.m_answers.add(new SSQModel().number(0).answer("Красота по-американски"));
		q3.m_answers.add(new SSQModel().number(1).answer("Жизнь прекрасна"));
		q3.m_answers.add(new SSQModel().number(2).answer("Социальная сеть"));
		q3.m_answers.add(new SSQModel().number(3).answer("Аватар"));
		q3.m_correct = 0;
		data.m_dataList.add(q3);

		SecondScreenModelQ q4 = new SecondScreenModelQ();
		q4.m_type = SecondScreenConst.EVENT_Q4;
		q4.m_time = 600;
		q4.m_question = "Одним из компонентов какого из этих алкогольных напитков является анис?";
		q4.m_answers.add(new SSQModel().number(0).answer("Кальвадос"));
		q4.m_answers.add(new SSQModel().number(1).answer("Текила"));
		q4.m_answers.add(new SSQModel().number(2).answer("Самбука"));
		q4.m_answers.add(new SSQModel().number(3).answer("Сакэ"));
		q4.m_correct = 2;
		data.m_dataList.add(q4);

		SecondScreenModelQ q5 = new SecondScreenModelQ();
		// Five answers follow, so the type switches from Q4 to Q5; parseJSON picks the type by the
		// same count rule.
		q5.m_type = SecondScreenConst.EVENT_Q5;
		q5.m_time = 770;
		q5.m_question = "Какое место занимает Казахстан среди крупнейших по площади стран мира?";
		q5.m_answers.add(new SSQModel().number(0).answer("Седьмое"));
		q5.m_answers.add(new SSQModel().number(1).answer("Девятое"));
		q5.m_answers.add(new SSQModel().number(2).answer("Десятое"));
		q5.m_answers.add(new SSQModel().number(3).answer("Двенадцатое"));
		q5.m_answers.add(new SSQModel().number(4).answer("Тринадцатое"));
		q5.m_correct = 1;
		data.m_dataList.add(q5);

		SecondScreenModelQ q6 = new SecondScreenModelQ();
		q6.m_type = SecondScreenConst.EVENT_Q5;
		q6.m_time = 903;
		q6.m_question = "Как дословно переводится \"фен-шуй\"?";
		q6.m_answers.add(new SSQModel().number(0).answer("Дом-любовь"));
		q6.m_answers.add(new SSQModel().number(1).answer("Воздух-уют"));
		q6.m_answers.add(new SSQModel().number(2).answer("Ветер-вода"));
		q6.m_answers.add(new SSQModel().number(3).answer("Земля-цветок"));
		q6.m_answers.add(new SSQModel().number(4).answer("Небо-порядок"));
		q6.m_correct = 2;
		data.m_dataList.add(q6);

		SecondScreenModelQ q7 = new SecondScreenModelQ();
		q7.m_type = SecondScreenConst.EVENT_Q5;
		q7.m_time = 1088;
		q7.m_question = "Суммарный возраст какой из этих пар больше?";
		q7.m_answers.add(new SSQModel().number(0).answer("Сестры Габбасовы"));
		q7.m_answers.add(new SSQModel().number(1).answer("Ерболат и Есболат Беделхан"));
		q7.m_answers.add(new SSQModel().number(2).answer("Бауржан и Батырхан Шукеновы"));
		q7.m_answers.add(new SSQModel().number(3).answer("Багым Мухитденова и Баян Есентаева"));
		q7.m_answers.add(new SSQModel().number(4).answer("Шокан Маратулы и Узбеков Данияр"));
		q7.m_correct = 2;
		data.m_dataList.add(q7);

		SecondScreenModelQ q8 = new SecondScreenModelQ();
		// Eight answers follow, matching EVENT_Q8.
		q8.m_type = SecondScreenConst.EVENT_Q8;
		q8.m_time = 1330;
		q8.m_question = "С какого возраста граждане Казахстана имеют право быть избранными в Парламент Казахстана?";
		q8.m_answers.add(new SSQModel().number(0).answer("16 лет"));
		q8.m_answers.add(new SSQModel().number(1).answer("18 лет"));
		q8.m_answers.add(new SSQModel().number(2).answer("20 лет"));
		q8.m_answers.add(new SSQModel().number(3).answer("25 лет"));
		q8.m_answers.add(new SSQModel().number(4).answer("30 лет"));
		q8.m_answers.add(new SSQModel().number(5).answer("35 лет"));
		q8.m_answers.add(new SSQModel().number(6).answer("37 лет"));
		q8.m_answers.add(new SSQModel().number(7).answer("40 лет"));
		q8.m_correct = 3;
		data.m_dataList.add(q8);

		return data;
	}

	/**
	 * Returns three host events at 10, 20 and 30 seconds that share name and text and differ only
	 * in image URL; no questions or players are added.
	 */
	public static SecondScreenData makeTestData2()
	{
		SecondScreenData data = new SecondScreenData();
		data.m_dataList = new ArrayList<SecondScreenModel>();

		SecondScreenModelHost host1 = new SecondScreenModelHost();
		host1.m_type = SecondScreenConst.EVENT_HOST;
		host1.m_time = 10;
		host1.m_name = "Сергей Иванов";
		host1.m_img_url = "https://boom.example/BOOM%21/png/hint_big2.png";
		host1.m_text = "Вы смотрите шоу \"BOOM!\" — выпуск №3";
		data.m_dataList.add(host1);

		SecondScreenModelHost host2 = new SecondScreenModelHost();
		host2.m_type = SecondScreenConst.EVENT_HOST;
		host2.m_time = 20;
		host2.m_name = "Сергей Иванов";
		host2.m_img_url = "https://boom.example/BOOM%21/png/dont_switch_big.png";
		host2.m_text = "Вы смотрите шоу \"BOOM!\" — выпуск №3";
		data.m_dataList.add(host2);

		SecondScreenModelHost host3 = new SecondScreenModelHost();
		host3.m_type = SecondScreenConst.EVENT_HOST;
		host3.m_time = 30;
		host3.m_name = "Сергей Иванов";
		host3.m_img_url = "https://boom.example/BOOM%21/png/end_big2.png";
		host3.m_text = "Вы смотрите шоу \"BOOM!\" — выпуск №3";
		data.m_dataList.add(host3);

		return data;
	}

	/**
	 * Expects a required "iv" string and optional "questions", "images" and "teams" arrays, each
	 * element wrapping its data under "question", "image" or "team". Any missing key, failed
	 * decryption, malformed percent-escape or non-integer numeric field aborts the whole parse
	 * with an exception, so no partial list is returned.
	 */
	public static SecondScreenData parseJSON(JSONObject json) throws Exception
	{
		SecondScreenData data = new SecondScreenData();
		data.m_dataList = new ArrayList<SecondScreenModel>();

		String s_iv = json.getString("iv");

		// One crypter with the payload's iv decrypts every field of every section.
		ApiCrypter apiCrypter = new ApiCrypter();
		apiCrypter.set_iv(s_iv);

		if(json.has("questions"))
		{
			JSONArray j_questions = json.getJSONArray("questions");

			for(int i = 0; i < j_questions.length(); i++)
			{
				JSONObject j_question = j_questions.getJSONObject(i).getJSONObject("question");

				String q_question_id = j_question.getString("question_id");
				String q_question_time = j_question.getString("question_time");
				String q_question_text = j_question.getString("question_text");
				String q_question_rm = j_question.getString("question_rm");

				// The id, time and correct-answer fields arrive as encrypted text and only become
				// numbers after decryption and the parseInt calls below.
				q_question_id = decrypt(apiCrypter, q_question_id);
				q_question_time = decrypt(apiCrypter, q_question_time);
				q_question_text = decrypt(apiCrypter, q_question_text);
				q_question_rm = decrypt(apiCrypter, q_question_rm);

				JSONArray j_question_answers = j_question.getJSONArray("question_answers");

				SecondScreenModelQ q = new SecondScreenModelQ();

				// The type is chosen only by answer count: 4, 5 or 8. Any other count, such as 6,
				// assigns no type here, so the question matches none of the three question types
				// in logData.
				if(j_question_answers.length() == 4)
				{
					q.m_type = SecondScreenConst.EVENT_Q4;
				}
				else
				if(j_question_answers.length() == 5)
				{
					q.m_type = SecondScreenConst.EVENT_Q5;
				}
				else
				if(j_question_answers.length() == 8)
				{
					q.m_type = SecondScreenConst.EVENT_Q8;
				}

				q.m_id = Integer.parseInt(q_question_id);
				q.m_time = Integer.parseInt(q_question_time);
				q.m_question = q_question_text;
				// m_correct is compared with the answer numbers assigned below, which are 0-based
				// array positions.
				q.m_correct = Integer.parseInt(q_question_rm);

				for(int j = 0; j < j_question_answers.length(); j++)
				{
					String answer = j_question_answers.getJSONObject(j).getString("question_answer");
					answer = decrypt(apiCrypter, answer);
					q.m_answers.add(new SSQModel().number(j).answer(answer));
				}

				// keep the list ordered by time
				if(!data.m_dataList.isEmpty())
				{
					// Inserts q before the first element with a strictly greater time, so an equal
					// time goes after the existing entries. Example: times [60, 120] and q at 120:
					// at t=0, 60 > 120 fails; at t=1, 120 > 120 fails and t is the last index, so
					// q is appended, giving [60, 120, 120]. The last-index check is needed because
					// otherwise the loop would end without inserting, and each break stops the
					// loop from running over the list it just grew.
					for(int t = 0; t < data.m_dataList.size(); t++)
					{
						if(data.m_dataList.get(t).m_time > q.m_time)
						{
							data.m_dataList.add(t, q);
							break;
						}

						if(t == data.m_dataList.size() - 1)
						{
							data.m_dataList.add(data.m_dataList.size(), q);
							break;
						}
					}
				}
				else
				{
					data.m_dataList.add(q);
				}
			}

			// time until the next question, at least 180
			if(data.m_dataList.size() > 1)
			{
				// This runs before images and teams are merged in, so every element is a question
				// and the casts hold. Because the list is sorted, each gap is zero or more.
				// Example: questions at 251 and 356 give 105, which is raised to 180; questions at
				// 356 and 600 keep 244.
				for(int i = 1; i < data.m_dataList.size(); i++)
				{
					SecondScreenModelQ q1 = (SecondScreenModelQ)data.m_dataList.get(i - 1);
					SecondScreenModelQ q2 = (SecondScreenModelQ)data.m_dataList.get(i);

					q1.m_time_next_q = q2.m_time - q1.m_time;
					q1.m_time_next_q = q1.m_time_next_q < 180 ? 180 : q1.m_time_next_q;
				}
			}

			if(!data.m_dataList.isEmpty())
			{
				// The last question has no successor, so it gets the 180 minimum. A single
				// question skips the loop above and ends up here too.
				SecondScreenModelQ q = (SecondScreenModelQ)data.m_dataList.get(data.m_dataList.size() - 1);
				q.m_time_next_q = 180;
			}
		}

		// Each image becomes a host event carrying two decrypted URLs and no name or text. It is
		// inserted by the same rule, so it lands among the questions by time and after any
		// question with the same time. The question gaps computed above are not recomputed.
		if(json.has("images"))
		{
			JSONArray j_images = json.getJSONArray("images");

			for(int i = 0; i < j_images.length(); i++)
			{
				JSONObject j_image = j_images.getJSONObject(i).getJSONObject("image");

				String image_time = j_image.getString("image_time");
				String image_url1 = j_image.getString("image_url1");
				String image_url2 = j_image.getString("image_url2");

				image_time = decrypt(apiCrypter, image_time);
				image_url1 = decrypt(apiCrypter, image_url1);
				image_url2 = decrypt(apiCrypter, image_url2);

				SecondScreenModelHost q = new SecondScreenModelHost();
				q.m_type = SecondScreenConst.EVENT_HOST;
				q.m_time = Integer.parseInt(image_time);

				q.m_img_url = image_url1;
				q.m_img_url2 = image_url2;

				if(!data.m_dataList.isEmpty())
				{
					for(int t = 0; t < data.m_dataList.size(); t++)
					{
						if(data.m_dataList.get(t).m_time > q.m_time)
						{
							data.m_dataList.add(t, q);
							break;
						}

						if(t == data.m_dataList.size() - 1)
						{
							data.m_dataList.add(data.m_dataList.size(), q);
							break;
						}
					}
				}
				else
				{
					data.m_dataList.add(q);
				}
			}
		}

		// Each team becomes a players event. Only the first four entries of "team_players" are
		// read, in order, into slots 1 to 4. Fewer than four entries makes getJSONObject throw,
		// and any further entries are ignored.
		if(json.has("teams"))
		{
			JSONArray j_teams = json.getJSONArray("teams");

			for(int i = 0; i < j_teams.length(); i++)
			{
				JSONObject j_team = j_teams.getJSONObject(i).getJSONObject("team");

				String team_time = j_team.getString("team_time");
				team_time = decrypt(apiCrypter, team_time);

				SecondScreenModelPlayers q = new SecondScreenModelPlayers();
				q.m_type = SecondScreenConst.EVENT_PLAYERS;
				q.m_time = Integer.parseInt(team_time);

				JSONArray j_team_players = j_team.getJSONArray("team_players");

				// Each player supplies its name, big avatar URL and description, each decrypted
				// separately.
				JSONObject j_player = j_team_players.getJSONObject(0).getJSONObject("player");
				String player_avatar_big = j_player.getString("player_avatar_big");
				String player_name = j_player.getString("player_name");
				String player_description = j_player.getString("player_description");

				q.m_name1 = decrypt(apiCrypter, player_name);
				q.m_img_url1 = decrypt(apiCrypter, player_avatar_big);
				q.m_text1 = decrypt(apiCrypter, player_description);

				j_player = j_team_players.getJSONObject(1).getJSONObject("player");
				player_avatar_big = j_player.getString("player_avatar_big");
				player_name = j_player.getString("player_name");
				player_description = j_player.getString("player_description");

				q.m_name2 = decrypt(apiCrypter, player_name);
				q.m_img_url2 = decrypt(apiCrypter, player_avatar_big);
				q.m_text2 = decrypt(apiCrypter, player_description);

				j_player = j_team_players.getJSONObject(2).getJSONObject("player");
				player_avatar_big = j_player.getString("player_avatar_big");
				player_name = j_player.getString("player_name");
				player_description = j_player.getString("player_description");

				q.m_name3 = decrypt(apiCrypter, player_name);
				q.m_img_url3 = decrypt(apiCrypter, player_avatar_big);
				q.m_text3 = decrypt(apiCrypter, player_description);

				j_player = j_team_players.getJSONObject(3).getJSONObject("player");
				player_avatar_big = j_player.getString("player_avatar_big");
				player_name = j_player.getString("player_name");
				player_description = j_player.getString("player_description");

				q.m_name4 = decrypt(apiCrypter, player_name);
				q.m_img_url4 = decrypt(apiCrypter, player_avatar_big);
				q.m_text4 = decrypt(apiCrypter, player_description);

				// Same ordered insertion as for questions and images; a team with the same time as
				// an existing event goes after it.
				if(!data.m_dataList.isEmpty())
				{
					for(int t = 0; t < data.m_dataList.size(); t++)
					{
						if(data.m_dataList.get(t).m_time > q.m_time)
						{
							data.m_dataList.add(t, q);
							break;
						}

						if(t == data.m_dataList.size() - 1)
						{
							data.m_dataList.add(data.m_dataList.size(), q);
							break;
						}
					}
				}
				else
				{
					data.m_dataList.add(q);
				}
			}
		}

		return data;
	}

	/**
	 * Reads only the "questions" array, like the question part of parseJSON, but takes the time
	 * from "question_time_youtube" instead of "question_time". It ignores images and teams and
	 * leaves m_time_next_q unset. The list still ends up in ascending time with equal times kept
	 * in arrival order.
	 */
	public static SecondScreenData parseJSONQuestions(JSONObject json) throws Exception
	{
		SecondScreenData data = new SecondScreenData();
		data.m_dataList = new ArrayList<SecondScreenModel>();

		String s_iv = json.getString("iv");

		ApiCrypter apiCrypter = new ApiCrypter();
		apiCrypter.set_iv(s_iv);

		if(json.has("questions"))
		{
			JSONArray j_questions = json.getJSONArray("questions");

			for(int i = 0; i < j_questions.length(); i++)
			{
				JSONObject j_question = j_questions.getJSONObject(i).getJSONObject("question");

				String q_question_id = j_question.getString("question_id");
				String q_question_time = j_question.getString("question_time_youtube");
				String q_question_text = j_question.getString("question_text");
				String q_question_rm = j_question.getString("question_rm");

				q_question_id = decrypt(apiCrypter, q_question_id);
				q_question_time = decrypt(apiCrypter, q_question_time);
				q_question_text = decrypt(apiCrypter, q_question_text);
				q_question_rm = decrypt(apiCrypter, q_question_rm);

				JSONArray j_question_answers = j_question.getJSONArray("question_answers");

				SecondScreenModelQ q = new SecondScreenModelQ();

				// Same count-to-type rule as in parseJSON; other counts assign no type.
				if(j_question_answers.length() == 4)
				{
					q.m_type = SecondScreenConst.EVENT_Q4;
				}
				else
				if(j_question_answers.length() == 5)
				{
					q.m_type = SecondScreenConst.EVENT_Q5;
				}
				else
				if(j_question_answers.length() == 8)
				{
					q.m_type = SecondScreenConst.EVENT_Q8;
				}

				q.m_id = Integer.parseInt(q_question_id);
				q.m_time = Integer.parseInt(q_question_time);
				q.m_question = q_question_text;
				q.m_correct = Integer.parseInt(q_question_rm);

				for(int j = 0; j < j_question_answers.length(); j++)
				{
					String answer = j_question_answers.getJSONObject(j).getString("question_answer");
					answer = decrypt(apiCrypter, answer);
					q.m_answers.add(new SSQModel().number(j).answer(answer));
				}

				// The same insert-before-first-later-time loop as in parseJSON; the last-index
				// branch appends when no later time exists.
				if(!data.m_dataList.isEmpty())
				{
					for(int t = 0; t < data.m_dataList.size(); t++)
					{
						if(data.m_dataList.get(t).m_time > q.m_time)
						{
							data.m_dataList.add(t, q);
							break;
						}

						if(t == data.m_dataList.size() - 1)
						{
							data.m_dataList.add(data.m_dataList.size(), q);
							break;
						}
					}
				}
				else
				{
					data.m_dataList.add(q);
				}
			}
		}

		return data;
	}

	// decrypts a value and URL-decodes the resulting UTF-8 text
	private static String decrypt(ApiCrypter apiCrypter, String d) throws Exception
	{
		// The decrypted bytes are read as UTF-8 text, and then percent-escapes and '+' (to a
		// space) are decoded, also as UTF-8. A malformed escape makes URLDecoder throw, which
		// aborts the calling parse.
		return URLDecoder.decode(new String(apiCrypter.decrypt(d), "UTF-8"), "UTF-8");
	}

	/**
	 * Writes one line per event with its time and type, then details chosen by type. The casts
	 * rely on each type constant being set only on the matching model class, as the factories here
	 * do. A question whose answer count gave it none of the three question types gets only its
	 * first line. The list must be non-null.
	 */
	public void logData()
	{
		for(int i = 0; i < m_dataList.size(); i++)
		{
			SecondScreenModel m = m_dataList.get(i);

			Log.d("SecondScreenData", "Event. Time: " + m.m_time + "; type: " + m.m_type);

			// Covers all three question types, so Q4, Q5 and Q8 print the same fields, with one
			// line per answer in list order.
			if(m.m_type == SecondScreenConst.EVENT_Q4 || m.m_type == SecondScreenConst.EVENT_Q5 || m.m_type == SecondScreenConst.EVENT_Q8)
			{
				SecondScreenModelQ mq = (SecondScreenModelQ)m;
				Log.d("SecondScreenData", "   ID: " + mq.m_id);
				Log.d("SecondScreenData", "   Question: " + mq.m_question);
				Log.d("SecondScreenData", "   NextTime: " + mq.m_time_next_q);

				for(int j = 0; j < mq.m_answers.size(); j++)
				{
					Log.d("SecondScreenData", "   ANSWER" + j + ": " + mq.m_answers.get(j).m_answer);
				}

				Log.d("SecondScreenData", "   CORRECT: " + mq.m_correct);
			}

			if(m.m_type == SecondScreenConst.EVENT_HOST)
			{
				SecondScreenModelHost mq = (SecondScreenModelHost)m;
				// URL2 is set only by parseJSON's image branch; the hard-coded host events leave
				// it unassigned.
				Log.d("SecondScreenData", "   URL1: " + mq.m_img_url);
				Log.d("SecondScreenData", "   URL2: " + mq.m_img_url2);
			}

			if(m.m_type == SecondScreenConst.EVENT_PLAYERS)
			{
				// Prints the four player slots in the order parseJSON fills them from the first
				// four team entries.
				SecondScreenModelPlayers mq = (SecondScreenModelPlayers)m;
				Log.d("SecondScreenData", "   Name1: " + mq.m_name1);
				Log.d("SecondScreenData", "   URL1: " + mq.m_img_url1);
				Log.d("SecondScreenData", "   TEXT1: " + mq.m_text1);

				Log.d("SecondScreenData", "   Name2: " + mq.m_name2);
				Log.d("SecondScreenData", "   URL2: " + mq.m_img_url2);
				Log.d("SecondScreenData", "   TEXT2: " + mq.m_text2);

				Log.d("SecondScreenData", "   Name3: " + mq.m_name3);
				Log.d("SecondScreenData", "   URL3: " + mq.m_img_url3);
				Log.d("SecondScreenData", "   TEXT3: " + mq.m_text3);

				Log.d("SecondScreenData", "   Name4: " + mq.m_name4);
				Log.d("SecondScreenData", "   URL4: " + mq.m_img_url4);
				Log.d("SecondScreenData", "   TEXT4: " + mq.m_text4);
			}
		}
	}

	/**
	 * A mixed list of event subtypes told apart by m_type. The parse methods keep it sorted by
	 * ascending m_time, and the hard-coded lists are written in that order.
	 */
	public List<SecondScreenModel> m_dataList;
}
