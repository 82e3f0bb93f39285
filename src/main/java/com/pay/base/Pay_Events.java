/*
 * Static event hub: each of four listener kinds has a LinkedList with add and remove methods, and
 * each onX method calls the matching callback on every registered listener in registration order.
 * The lists are static and shared process-wide, and adding the same listener twice means it is
 * notified twice.
 */
package com.pay.base;

import java.util.LinkedList;

public class Pay_Events {

	public interface LoginListener {
		void onLoginSucceed();

		void onLoginFail();
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	public interface SynPayListener {
		void onSynPaySuccess(OrderInfo orderinfo);

		void onSynPayFail();
	}

	public interface ASynPayListener {
		void onASynPaySuccess();

		void onASynPayFail();
	}

	/**
	 * The lists have no locking; adding or removing a listener from inside a callback while a
	 * dispatch loop iterates makes the for-each iterator throw ConcurrentModificationException.
	 */
	private static LinkedList<LoginListener> mLoginListeners = new LinkedList<LoginListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();
	private static LinkedList<SynPayListener> mSynPayListeners = new LinkedList<SynPayListener>();
	private static LinkedList<ASynPayListener> mASynPayListeners = new LinkedList<ASynPayListener>();

	public static void addLoginListener(LoginListener listener) {
		mLoginListeners.add(listener);
	}

	/**
	 * LinkedList.remove drops only the first entry equal to the argument, so a listener added
	 * twice stays registered once.
	 */
	public static void removeLoginListener(LoginListener listener) {
		mLoginListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		mLogoutListeners.remove(listener);
	}

	public static void addSynPayListener(SynPayListener listener) {
		mSynPayListeners.add(listener);
	}

	public static void removeSynPayListener(SynPayListener listener) {
		mSynPayListeners.remove(listener);
	}

	public static void addASynPayListener(ASynPayListener listener) {
		mASynPayListeners.add(listener);
	}

	public static void removeASynPayListener(ASynPayListener listener) {
		mASynPayListeners.remove(listener);
	}

	/**
	 * Calls onLoginSucceed on each listener; an exception thrown by one listener stops the loop,
	 * so later listeners are not notified.
	 */
	public static void onLoginSuccess() {
		for (LoginListener listener : mLoginListeners) {
			listener.onLoginSucceed();
		}
	}

	public static void onLoginFail() {
		for (LoginListener listener : mLoginListeners) {
			listener.onLoginFail();
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutFinish();
		}
	}

	/**
	 * The same OrderInfo object goes to every listener, so a change made by one listener is seen
	 * by those after it.
	 */
	public static void onSynPaySuccess(OrderInfo orderinfo) {
		for (SynPayListener l : mSynPayListeners) {
			l.onSynPaySuccess(orderinfo);
		}
	}

	public static void onSynPayFail() {
		for (SynPayListener l : mSynPayListeners) {
			l.onSynPayFail();
		}
	}

	public static void onASynPaySuccess() {
		for (ASynPayListener l : mASynPayListeners) {
			l.onASynPaySuccess();
		}
	}

	public static void onASynPayFail() {
		for (ASynPayListener l : mASynPayListeners) {
			l.onASynPayFail();
		}
	}
}
