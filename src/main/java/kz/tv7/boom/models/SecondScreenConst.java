/*
 * Integer codes for second-screen views and events; both sets count from 0 through host, players
 * and the Q4, Q5 and Q8 questions.
 */
package kz.tv7.boom.models;

public class SecondScreenConst {
	public final static int VIEW_HOST    = 0;
	public final static int VIEW_PLAYERS = 1;
	public final static int VIEW_Q4      = 2;
	public final static int VIEW_Q5      = 3;
	public final static int VIEW_Q8      = 4;
	/**
	 * VIEW_Q8, VIEW_A and VIEW_END all share the value 4.
	 */
	public final static int VIEW_A       = 4;
	public final static int VIEW_END     = 4;
	
	public final static int EVENT_HOST    = 0;
	public final static int EVENT_PLAYERS = 1;
	public final static int EVENT_Q4      = 2;
	public final static int EVENT_Q5      = 3;
	public final static int EVENT_Q8      = 4;
}
