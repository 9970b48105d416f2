/*
 * Tests the RobAtHome robot in two ways: a real three-round engine battle against the sample
 * SittingDuck, and direct calls on a subclass whose position, heading and gun are pinned by the
 * test. The unit tests feed scans through scan, then read the robot's enemy list, its captured
 * printout and the gun turn it requested.
 */
package av;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;

import org.junit.Test;

import robocode.BattleResults;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import sample.SittingDuck;

public class RobAtHomeTest {
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	double gunHeading, gunTurn;
	/**
	 * Pins the robot at (100,100) facing east, reads the gun heading from gunHeading and records
	 * each setTurnGunRight argument in gunTurn instead of turning, so aiming can be checked
	 * without an engine.
	 */
	RobAtHome robot = new RobAtHome() {
		public double getX() { return 100; }
		public double getY() { return 100; }
		public double getHeading() { return 90; }
		public double getGunHeading() { return gunHeading; }
		public void setTurnGunRight(double degrees) { gunTurn = degrees; }
	};
	{
		// JUnit builds a fresh instance for each test, so every test starts with an empty enemy
		// list and empty output buffer.
		robot.out = new PrintStream(printed);
		robot.enemyList = new LinkedList<RobAtHome.EnemyBot>();
	}

	void scan(String name, double distance) {
		// A bearing of -PI/2 against heading 90 puts the enemy due north; heading PI/2 at velocity
		// 8 means it drives east at full speed.
		robot.onScannedRobot(new ScannedRobotEvent(name, 100, -Math.PI / 2, distance, Math.PI / 2, 8, false));
	}

	@Test
	public void winsEveryRoundAgainstSittingDuckWithBulletDamage() throws Exception {
		Path robots = Paths.get("target/robocode/robots");
		Files.createDirectories(robots.resolve("av"));
		// The build must already have compiled these classes into target/classes.
		for (String c : new String[] { "RobAtHome.class", "RobAtHome$EnemyBot.class" })
			Files.copy(Paths.get("target/classes/av", c), robots.resolve("av").resolve(c), REPLACE_EXISTING);
		Path samples = Paths.get(SittingDuck.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(samples, robots.resolve(samples.getFileName()), REPLACE_EXISTING);
		RobocodeEngine engine = new RobocodeEngine(new File("target/robocode"));
		// A one-slot array lets the anonymous listener store results into a local.
		BattleResults[][] results = new BattleResults[1][];
		engine.addBattleListener(new BattleAdaptor() {
			public void onBattleCompleted(BattleCompletedEvent e) { results[0] = e.getSortedResults(); }
		});
		// The true argument makes runBattle block until the battle completes, so results[0] is set
		// before the asserts run.
		engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(),
				engine.getLocalRepository("av.RobAtHome*,sample.SittingDuck")), true);
		engine.close();
		// Sorted results put the winner first.
		assertEquals("av.RobAtHome*", results[0][0].getTeamLeaderName());
		assertEquals(3, results[0][0].getFirsts());
		assertTrue(results[0][0].getBulletDamage() > 0);
	}

	@Test
	public void keepsOneEntryANameNearestFirstAndPrintsTheList() {
		scan("far", 300);
		scan("near", 200);
		// Rescanning "far" at 100 replaces its entry instead of adding one, and moves it ahead of
		// "near".
		scan("far", 100);
		assertEquals(2, robot.enemyList.size());
		assertEquals("far", robot.enemyList.getFirst().e.getName());
		assertTrue(printed.toString().endsWith("1. far : 100.0\n2. near : 200.0\n"));
	}

	@Test
	public void leadsTheAimByVelocityTimesBulletFlightTime() {
		// Enemy straight north of the robot, heading east at velocity 8: power 2 at distance 280 leads by 160.
		scan("crossing", 280);
		// At power 2 a bullet flies 20 - 3*2 = 14 per tick, so 280 / 14 = 20 ticks times velocity
		// 8 gives 160 east.
		assertEquals(100 + 160, robot.enemyList.getFirst().aim_x, 1e-9);
		assertEquals(100 + 280, robot.enemyList.getFirst().aim_y, 1e-9);
	}

	@Test
	public void forgetsADestroyedEnemy() {
		scan("near", 100);
		scan("next", 200);
		// Only the named entry is dropped.
		robot.onRobotDeath(new RobotDeathEvent("near"));
		assertEquals(1, robot.enemyList.size());
		assertEquals("next", robot.enemyList.getFirst().e.getName());
	}

	@Test
	public void turnsTheGunTheShorterWay() {
		scan("crossing", 280); // aim point at compass bearing atan(160/280), about 29.7 degrees
		gunHeading = 350;
		robot.aim(robot.enemyList.getFirst());
		// From 350, turning right 39.7 reaches 29.7, shorter than turning left 320.3.
		assertEquals(39.7, gunTurn, 0.1);
		robot.enemyList.getFirst().aim_x = 0; // just south of west: compass bearing about 269.4
		robot.enemyList.getFirst().aim_y = 99;
		gunHeading = 0;
		robot.aim(robot.enemyList.getFirst());
		// Reaching 269.4 from 0 is shorter as a left turn of 90.6.
		assertEquals(-90.6, gunTurn, 0.1);
	}
}
