package ru.evdaro.mymailru_sdk;

/**
 * Базовый класс исключений авторизации
 * 
 */
public class MyMailAuthException extends Exception {

	/**
	 * Конструктор
	 * 
	 * @param detailMessage
	 *            ошибка
	 */
	public MyMailAuthException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Конструктор
	 * 
	 * @param detailMessage
	 *            ошибка
	 * @param throwable
	 *            причина
	 */
	public MyMailAuthException(String detailMessage, Throwable throwable) {
		// Keeps the cause so the original failure stays in the stack trace.
		super(detailMessage, throwable);
	}
}
