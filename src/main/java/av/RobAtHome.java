/*
 * A Robocode robot that tracks scanned enemies in a list sorted nearest first, each with a
 * predicted aim point. Each loop pass spins the radar, steers toward the point (400,300), turns
 * the gun at the head of the list and fires once the gun is within a degree of it. Scan events
 * replace an enemy's entry by name and re-sort the list, and death events remove it.
 */
package av;

import java.awt.Color;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import robocode.AdvancedRobot;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

public class RobAtHome extends AdvancedRobot   {
	class EnemyBot implements Comparable<EnemyBot> {
	ScannedRobotEvent e;
	double cur_x;
	double cur_y;
    double vel_x;
    double vel_y;
    double aim_x;
    double aim_y;
    double distance;
    double firePower;
    
    EnemyBot(ScannedRobotEvent e) {
    	 this.e = e;
    }

    /**
     * Orders enemies by ascending distance, so after sorting the nearest is first.
     */
    public int compareTo(EnemyBot b) {
   		if (this.distance < b.distance) return -1;
   		else if (this.distance == b.distance) return 0;
   		return 1; 
    }
}
    LinkedList<EnemyBot> enemyList;
   
	EnemyBot searchList(LinkedList<EnemyBot> list, String name) {
 		Iterator<EnemyBot> i=list.iterator();
		while (i.hasNext()) {
			EnemyBot b = i.next();
			if (b.e.getName().equals(name)) {
				return b;
			}
		}
		return null;
	}
	
	void showList(LinkedList<EnemyBot> list) {
		int nr=0;
		Iterator<EnemyBot> i=list.iterator();
		while (i.hasNext()) {
			EnemyBot b = i.next();
			out.println(""+(++nr)+". "+b.e.getName()+" : "+b.distance);
		}
	}
	
	void aim(EnemyBot b) {
		// Turns the atan2 angle (counterclockwise from east, radians) into a compass bearing
		// (clockwise from north, degrees) relative to the body.
		double target_bearing=90-Math.atan2(b.aim_y-this.getY(),b.aim_x-this.getX())*180/Math.PI-this.getHeading();
		double turn = (target_bearing-(this.getGunHeading()-this.getHeading()));
		// Keeps the turn within -180..180 so the gun takes the short way; 270 becomes -90.
		if (turn>180) turn-=360;
		if (turn<-180) turn+=360;
		this.setTurnGunRight(turn);
	}
	
	void move() {
		double move_x=400;
	    double move_y=300;
		double move_bearing=90-Math.atan2(move_y-this.getY(),move_x-this.getX())*180/Math.PI;
		double turn = move_bearing - this.getHeading();
		if (turn>180) turn-=360;
		if (turn<-180) turn+=360;
		this.setTurnRight(turn);
		if (Math.random()>.5) this.setAhead(30);
	}
	
	public void run() {
		setColors(Color.black,Color.red,Color.yellow);
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		enemyList  = new LinkedList<EnemyBot>();	

		while (true) {
			this.setTurnRadarRight(360);
			this.move();
			if (enemyList.isEmpty()==false) {	
				this.aim(enemyList.getFirst());
				// Firing waits until the gun is almost on target.
				if (Math.abs(this.getGunTurnRemaining())<1)
					setFire(enemyList.getFirst().firePower);
			}
			execute();
		}
	}

	public void onRobotDeath(RobotDeathEvent e) {
		EnemyBot bot;
		
		if ((bot=searchList(enemyList,e.getName()))!=null) {
		    enemyList.remove(bot);
	    }
	}
	
	public void onScannedRobot(ScannedRobotEvent e) {
		EnemyBot bot;
		
		// Dropping the old entry keeps one entry per name.
		if ((bot=searchList(enemyList,e.getName()))!=null) {
		    enemyList.remove(bot);
	    } 
		bot = new EnemyBot(e);
		bot.distance=e.getDistance();
		bot.firePower=2.0;
		// With power 2 the bullet moves 14 units per tick.
		double bulletspeed=20-3*bot.firePower;
		// Adds the enemy's travel during the bullet's flight; at distance 280 that is 20 ticks, so
		// speed 8 shifts the point 160 units.
		bot.aim_x=Math.cos((90 - e.getBearing() - this.getHeading()) * Math.PI / 180) * e.getDistance() + Math.cos((90 - e.getHeading()) * Math.PI / 180) *	e.getVelocity()*e.getDistance()/bulletspeed + this.getX();
		bot.aim_y=Math.sin((90 - e.getBearing() - this.getHeading()) * Math.PI / 180) * e.getDistance() + Math.sin((90 - e.getHeading()) * Math.PI / 180) *	e.getVelocity()*e.getDistance()/bulletspeed + this.getY();
		enemyList.add(bot);
		Collections.sort(enemyList);
	    this.showList(enemyList);
	}
}
