/*
 * Ties the lifetime of the single ConnectionThread to the registered page listeners. Registering a
 * listener cancels any pending idle task and starts a thread if none is running. Removing the last
 * listener schedules an IdleTask that disposes of the thread three minutes later, unless a new
 * registration cancels it first. send and the chat helpers forward numbered commands to the thread
 * and do nothing while no thread exists.
 */
package com.jalvedex.webview;

public final class ConnectionManager {
	private static ConnectionManager instance = new ConnectionManager();
	private ConnectionThread connectionThread;
	private IdleTask idleTask;
	private ConsumerRegistry resourceConsumers = new ConsumerRegistry();

	private ConnectionManager() {
	}

	private void connect() {
		if (this.idleTask != null) {
			// Setting the flag stops an already posted idle task from disconnecting when it runs.
			this.idleTask.cancelled = true;
			this.idleTask = null;
		}
		if (this.connectionThread == null) {
			this.connectionThread = new ConnectionThread();
			this.connectionThread.start();
		}
	}

	private void disconnect() {
		if (this.connectionThread != null)
			this.connectionThread.dispose();
		// Cleared so the next connect starts a fresh thread.
		this.connectionThread = null;
	}

	public static ConnectionManager getInstance() {
		return instance;
	}

	public final ConnectionThread getConnectionThread() {
		return this.connectionThread;
	}

	public final boolean hasConsumers() {
		return (this.resourceConsumers.size() != 0);
	}

	public final void registerResourceConsumer(PageListener consumer) {
		this.resourceConsumers.registerResourceConsumer(consumer);
		connect();
	}

	public final boolean send(int command, Object... params) {
		// Returns false when no thread exists; otherwise returns the thread's own result.
		return ((this.connectionThread == null) ? false : this.connectionThread.send(command, params));
	}

	public final void sendChatMessage(BaseItem target, String message) {
		// Each target type maps to its own command: 6 for a user with -1 and the user id, 22 for a
		// room with roomID, and 32 for a private chat with sid. Any other type sends nothing.
		if (this.connectionThread != null)
			if ((target instanceof SocialUser))
				send(6, new Object[] { Integer.valueOf(-1), Integer.valueOf(((SocialUser) target).getUserID()),
						message });
			else if ((target instanceof ChatRoom))
				send(22, new Object[] { Integer.valueOf(((ChatRoom) target).roomID), message });
			else if ((target instanceof PrivateChat))
				send(32, new Object[] { Integer.valueOf(((PrivateChat) target).sid), message });
	}

	public final void sendPhoto(BaseItem target, byte[] data, String name) {
		// If the target, data or name is null, nothing is sent and no line is added.
		if ((target == null) || (data == null) || (name == null))
			return;
		if (this.connectionThread != null) {
			if ((target instanceof SocialUser)) {
				SocialUser user = (SocialUser) target;
				send(7, new Object[] { Integer.valueOf(-1), Integer.valueOf(user.userId), data, name });
			}
			// The sending-photo line is added for every target type while a thread exists,
			// although only users get command 7.
			target.addSystemMessage(ResourceUtils.string(LocalStrings.getString("chat.msg.sending.photo")));
			target.fireDataStateChanged();
		}
	}

	public final void unregisterResourceConsumer(PageListener consumer) {
		this.resourceConsumers.unregisterResourceConsumer(consumer);
		// A task is only scheduled when none is pending, so repeated unregisters do not stack
		// timers.
		if ((this.resourceConsumers.size() == 0) && (this.idleTask == null)) {
			this.idleTask = new IdleTask();
			// 180000 ms is three minutes.
			ViewUtils.postDelayed(this.idleTask, 180000L);
		}
	}

	final class IdleTask implements Runnable {
		boolean cancelled = false;

		@Override
		public final void run() {
			// connect sets cancelled instead of removing the posted runnable, so this check is
			// what stops the disconnect.
			if (!(this.cancelled))
				disconnect();
		}
	}
}
