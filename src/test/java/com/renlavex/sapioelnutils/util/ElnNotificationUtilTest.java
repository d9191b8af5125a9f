/*
 * Runs ElnNotificationUtil and ElnUtils side by side on the in-memory platform and checks that
 * they give the same results. The parameterized test passes each sender in turn through the same
 * scenario. It then reads three things off the shared server: each user's session messages, the
 * e-mail outbox and the context logger's errors. The second test builds one expected string per
 * case and checks that every link-building call from both classes equals it.
 */
package com.renlavex.sapioelnutils.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.notebookexperiment.ExperimentEntryComment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentRoleAssignment.RoleType;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.mail.Email;
import com.renlavex.sapioelnutils.ElnTestPlatform;
import com.renlavex.sapioelnutils.shared.utils.ElnUtils;
import com.renlavex.sapioelnutils.util.ElnNotificationUtil.URL_MEDIA;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Notifications and their links, through both ElnNotificationUtil and ElnUtils, which each send them with their own code.
 */
class ElnNotificationUtilTest {
	/**
	 * JUnit 5 makes a new test instance for each test method by default, so each run gets its own
	 * platform, with an empty outbox and no users from an earlier run.
	 */
	private final ElnTestPlatform platform = new ElnTestPlatform();
	private final DataMgmtServer server = platform.server;

	/**
	 * Both classes' sendNotification methods match this signature, so senders() can hand either of
	 * them to the test as a method reference.
	 */
	interface Sender {
		void sendNotification(NotebookExperiment notebook, ExperimentEntry entry, RoleType role, String subject, String message,
				ExemplarContext context);
	}

	/**
	 * Each element becomes one run of the parameterized test below, so the whole scenario is
	 * checked twice.
	 */
	static Stream<Sender> senders() {
		return Stream.of(ElnNotificationUtil::sendNotification, ElnUtils::sendNotification);
	}

	@ParameterizedTest
	@MethodSource("senders")
	void sendsToTheAuthorsButNotTheSenderAndLogsFailures(Sender sender) throws Exception {
		// The notebook's owner has a valid address, and the assertions below show the owner is
		// notified as an author without any role assignment.
		NotebookExperiment notebook = server.getNotebookExperimentManager(platform.user).addNotebookExperiment("Run",
				server.getUserManager().addUser("owner", "owner@lab.org"));
		// Alice's malformed address and Carol's missing one still let both get the broadcast, but
		// neither gets an e-mail; Bob holds no role, so he gets nothing.
		server.getUserManager().addUser("alice", "alice@@lab");
		server.getUserManager().addUser("carol", null);
		server.getUserManager().addUser("bob", "bob@lab.org");
		// Alice also holds Reviewer; holding Author alongside it is enough for her to be notified.
		notebook.getNotebookExperimentRoleAssignment().setNotebookExperimentRole("alice", RoleType.Author, RoleType.Reviewer);
		notebook.getNotebookExperimentRoleAssignment().setNotebookExperimentRole("carol", RoleType.Author);
		// "me" is the sender and is skipped even though it holds the role.
		notebook.getNotebookExperimentRoleAssignment().setNotebookExperimentRole("me", RoleType.Author);
		ExperimentEntry entry = notebook.addExperimentTableEntry(new ExperimentEntryCriteria("Samples", 1, "Sample"), platform.user);
		ExemplarContext context = platform.context(null, null);

		// The keyword in the message is replaced with a different link for each medium: a
		// bracketed link for broadcasts and a URL for e-mail.
		sender.sendNotification(notebook, entry, RoleType.Author, "Done", "See NOTIFICATION_URL_KEYWORD", context);

		// For an entry the broadcast link reads "notebook name.entry name", then the notebook id
		// and the entry id, all separated by tabs.
		String broadcast = "See [NotebookExperiment-Entry(Run.Samples\t" + notebook.getNotebookExperimentId() + "\t"
				+ entry.getExperimentEntryId() + ")]";
		for (String username : Arrays.asList("owner", "alice", "carol")) {
			assertEquals(List.of(broadcast), server.getSessionManager().getUserMessages(username));
		}
		assertEquals(List.of(), server.getSessionManager().getUserMessages("me"));
		assertEquals(List.of(), server.getSessionManager().getUserMessages("bob"));
		// One e-mail addressed only to the owner: addresses that cannot be used are dropped rather
		// than failing the send.
		assertEquals(1, server.getEmailOutbox().size());
		Email email = server.getEmailOutbox().get(0);
		assertEquals(List.of("owner@lab.org"), email.getTo());
		assertEquals("Done", email.getSubject());
		assertEquals("See http://localhost:8080/exemplar/#view=eln;notebookExperimentId=" + notebook.getNotebookExperimentId()
				+ ";experimentEntryId=" + entry.getExperimentEntryId(), email.getTextBody());

		// the fixture's notebook is owned by "me", the sender: nobody else holds the role
		sender.sendNotification(platform.notebook, null, RoleType.Author, "Done", "Hi", context);
		// Having no recipient sends nothing and logs no error.
		assertEquals(1, server.getEmailOutbox().size());
		assertEquals(List.of(), context.getLogger().getErrors());

		// A null notebook makes the send fail; the failure is logged, not thrown, and the message
		// names the roles in brackets.
		sender.sendNotification(null, entry, RoleType.Author, "Done", "Hi", context);
		assertEquals(1, context.getLogger().getErrors().size());
		assertTrue(context.getLogger().getErrors().get(0).startsWith("Error occurred while notifying users in roles [Author]"));
	}

	@Test
	void linksToTheNotebookTheEntryAndTheComment() throws Exception {
		NotebookExperiment notebook = platform.notebook;
		User user = platform.user;
		// The tab and newline in the entry name come out as spaces in the expected links ("Sam
		// ples "), so they cannot break the tab-separated link fields.
		ExperimentEntry entry = notebook.addExperimentTableEntry(new ExperimentEntryCriteria("Sam\tples\n", 1, "Sample"), user);
		ExperimentEntryComment comment = new ExperimentEntryComment(77L, "Why");
		String ids = notebook.getNotebookExperimentId() + "\t" + entry.getExperimentEntryId();

		// In each row the first string is expected and the rest are actual values. Row one: with
		// no entry the link points at the notebook and the comment is dropped. Row three: a given
		// label ("My\tnote") replaces the generated name and ends with comment id 77. Row four:
		// the generated name adds the comment text ("Why"). Row five: the e-mail URL adds
		// ";comment=77" and must also equal getNotebookExperimentPlaceURL.
		for (String[] expectedAndActual : new String[][] {
				{ "[NotebookExperiment(Notebook\t" + notebook.getNotebookExperimentId() + ")]",
						ElnNotificationUtil.getBroadcastURL(notebook, null, comment, user, null),
						ElnUtils.getBroadcastURL(notebook, null, comment, user, null) },
				{ "[NotebookExperiment-Entry(Notebook.Sam ples \t" + ids + ")]",
						ElnNotificationUtil.getBroadcastURL(notebook, entry, null, user, null),
						ElnUtils.getBroadcastURL(notebook, entry, null, user, null) },
				{ "[NotebookExperiment-Comment(My note\t" + ids + "\t77)]",
						ElnNotificationUtil.getBroadcastURL(notebook, entry, comment, user, "My\tnote"),
						ElnUtils.getBroadcastURL(notebook, entry, comment, user, "My\tnote") },
				{ "Go [NotebookExperiment-Comment(Notebook.Sam ples .Why\t" + ids + "\t77)]",
						ElnNotificationUtil.applyURLKeyword("Go NOTIFICATION_URL_KEYWORD", URL_MEDIA.BROADCASTLIMS, notebook, entry, comment,
								platform.clientCallback, user),
						ElnUtils.applyURLKeyword("Go NOTIFICATION_URL_KEYWORD", ElnUtils.URL_MEDIA.BROADCASTLIMS, notebook, entry, comment,
								platform.clientCallback, user) },
				{ "Go http://localhost:8080/exemplar/#view=eln;notebookExperimentId=" + notebook.getNotebookExperimentId()
						+ ";experimentEntryId=" + entry.getExperimentEntryId() + ";comment=77",
						ElnNotificationUtil.applyURLKeyword("Go NOTIFICATION_URL_KEYWORD", URL_MEDIA.EMAIL, notebook, entry, comment,
								platform.clientCallback, user),
						ElnUtils.applyURLKeyword("Go NOTIFICATION_URL_KEYWORD", ElnUtils.URL_MEDIA.EMAIL, notebook, entry, comment,
								platform.clientCallback, user),
						"Go " + ElnUtils.getNotebookExperimentPlaceURL(notebook, entry, comment, platform.clientCallback) } }) {
			// Starts at 1 because index 0 holds the expected string.
			for (int i = 1; i < expectedAndActual.length; i++) {
				assertEquals(expectedAndActual[0], expectedAndActual[i]);
			}
		}
	}
}
