public class Fighter 
{
public PageImageLoader animator = new PageImageLoader();
	
// Current X position on screen
public int x;

// Current Y position (used for depth/vertical positioning)
public int posY;

// Horizontal drawing offset (used during movement and knockback)
public byte offsetX;

// Vertical offset used while jumping, climbing and falling
public byte offsetY;

// Temporary X position used during fall/jump calculations
public int targetX;

// Temporary Y position used during fall calculations
public int targetY;

public int screenX;

public int screenY;

// Defensive timing chance (how well this fighter blocks incoming attacks)
public int blockChance;

// Movement chance (used for AI movement logic)
public int dodgeChance;

// Attack chance (used for AI deciding when to attack)
public int attackChance;

// Remaining health/stamina (0 = defeated)
public int stamina;

public byte titleDefences;

public int frameTimer;

// Idle tick counter used for stamina regeneration
public int hitTimer;

// Direction of the knockdown (0 = none)
public byte hitDirection;

// Time to stay knocked down before getting up
public long delayMs;

public boolean idle;

// Fighter style index
public byte style;

// Current action state (attack, block, movement, etc.)
public int state;

// Current animation frame index
public int frame;

// Facing direction (0 = right, 1 = left)
public int facing;

// Step index within animation or state
public int step;

// Difficulty level (used globally by all fighters)
static int difficulty;

// Horizontal movement amount applied per step during state 5
public int stepX;
        
public boolean active;

/**
 * lastTime holds this fighter's last state tick and is also the start of a knockdown delay.
 * lastWaitTime is the separate clock for stamina regeneration.
 */
private long lastTime = System.currentTimeMillis() - 1;
private long lastWaitTime = lastTime;
/**
 * advanceRecover reads these rows with index step - 1. Column 0 is the speed used left of centre
 * and column 1 the speed used right of it.
 */
private static byte[][] offsetTable = {{12, 16}, {15, 20}, {16, 20}, {16, 20}, {16, 20}};

public byte[] frameImages = new byte[70];
public byte[] frameOffsets = new byte[70];

/**
 * Every frame table keeps its last step number at index 0 and frame numbers from index 1 up to
 * that step. Animations count step from 1 to table[0], so table[table[0]] is the final frame. Here
 * idle has a single step that shows frame 0.
 */
public static final byte[] idleFrames = {1, 0};
public byte[] moveFrames = new byte[5];
public byte[] staggerFrames = new byte[3];
public byte[] jabFrames = new byte[4];
public byte[] blockFrames = new byte[5];
public byte[] turnFrames = new byte[3];
public byte[] dodgeFrames = new byte[5];
public byte[] kickFrames = new byte[4];
public byte[] knockbackFrames = new byte[6];
public byte[] punchFrames = new byte[4];
public byte[] counterFrames = new byte[4];
public byte[] guardHitFrames = new byte[4];
public byte[] approachFrames = new byte[2];
public byte[] throwFrames = new byte[4];
public byte[] retreatFrames = new byte[5];
public byte[] fallFrames = new byte[7];
public byte[] tauntFrames = new byte[4];
public byte[] hookFrames = new byte[4];
public byte[] uppercutFrames = new byte[4];
public byte[] downedFrames = new byte[9];
public byte[] grabFrames = new byte[7];
public byte[] grabbedFrames = new byte[7];
public byte[] hurtFrames = new byte[2];
public byte[] comboFrames = new byte[9];
public byte[] spinFrames = new byte[4];
public byte[] comboHitFrames = new byte[9];
public byte[] dashFrames = new byte[5];
public byte[] victoryFrames = new byte[13];

/**
 * Prepares a fighter for a round. Only the second fighter gets AI chances; the first keeps all
 * three at 0.
 */
public void reset(boolean playerOne, byte fighterStyle)
{
    int diff = difficulty;
    style = fighterStyle;

    // Spawn position
    if (!playerOne)
    {
        x = 100;
    }
    else 
    {
        x = 80;
    }

    posY = 143;

    if (playerOne)
    {
        facing = 0; // start facing right
        blockChance = 0;
        dodgeChance = 0;
        attackChance = 0;
    }
    else 
    {
        facing = 1; // start facing left

        // Adjust difficulty based on round phase
        if (diff > 0)
        {
            // Only when difficulty is above 0: round phases 1 and 4 lower it by one, and phases 2
            // and 5 raise it by one.
            if (WWE.roundPhase == 1 || WWE.roundPhase == 4)
            {
                diff--;
            }
            else if (WWE.roundPhase == 2 || WWE.roundPhase == 5)
            {
                diff++;
            }
        }

        // Calculate AI tendencies based on difficulty
        int baseStat = 5;

        // Piecewise curve: 10 per level up to 4, 5 per level from 5 to 9, 1 per level from 10 to
        // 29, then fixed at 99. Examples: diff 3 gives 35, diff 7 gives 65, diff 12 gives 82, and
        // diff 29 gives 99, the same as the cap.
        if (diff < 5) {
            baseStat += diff * 10;
        } else if (diff < 10) {
            baseStat += 50 + (diff - 5) * 5;
        } else if (diff < 30) {
            baseStat += 75 + (diff - 10);
        } else {
            baseStat = 99; // cap max difficulty
        }

        // Apply player option scaling
        if (baseStat < 90 && GameCanvas.optionIndices[0] != 0)
        {
            // The +10 is skipped from 90 up, so the total stays below 100. Example: 55 becomes 65,
            // which gives attackChance 65, blockChance 48 and dodgeChance 38.
            baseStat += 10;
        }

        attackChance = baseStat;
        // Block and dodge follow attack; at the 99 cap they are 74 and 55.
        blockChance = baseStat * 3 / 4;
        dodgeChance = baseStat / 2 + 6;
    }

    // Reset combat state
    hitDirection = 0;
    state = 0;
    step = 1;
    frame = idleFrames[step];

    // Stamina runs from 200 down to 0. Regeneration never lifts it above 200 and never starts from
    // 0.
    stamina = 200;

    // Reset movement
    offsetX = 0;
    offsetY = 0;

    // Reset all timers
    frameTimer = 0;
    hitTimer = 0;
    delayMs = 0;

    lastTime = System.currentTimeMillis() - 1;
    lastWaitTime = System.currentTimeMillis() - 1;
}

    /**
     * Moves the attacker 4 px back from the side it faces, keeping x inside 42 to 133. If that
     * leaves the two closer than 10 px, the defender is placed exactly 10 px ahead of the
     * attacker.
     */
    static void keepDistance(Fighter attacker, Fighter defender)
    {
        // Default movement direction (backward when facing left)
        int direction = 4;

        // If facing right, move left instead
        if (attacker.facing == 0) {
            direction = -4;
        }

        // Apply movement step
        attacker.x += direction;

        // Clamp attacker inside ring boundaries
        if (attacker.x < 42) {
            attacker.x = 42;
        } else if (attacker.x > 133) {
            attacker.x = 133;
        }

        // Prevent attacker from overlapping defender (minimum spacing)
        if (WWE.absoluteValue(attacker.x - defender.x) < 10) {

            if (attacker.facing == 0) {
                defender.x = attacker.x + 10; // push defender to the right
            } else {
                defender.x = attacker.x - 10; // push defender to the left
            }
        }
    }
    
        /**
         * Plays the hit reactions 15, 27, 14 and 28 to the end of their tables. In 15 and 14,
         * steps 2 and 3 each push the fighter 4 px back, 8 px in all. At the end the fighter goes
         * idle, or to the defeated state 40 when stamina is 0.
         */
        static void advanceBlockHit(Fighter attacker, Fighter defender)
        {
            // If still in block or reaction animation, continue it
            if ((attacker.state == 15 && attacker.step < attacker.blockFrames[0])
                    || (attacker.state == 27 && attacker.step < attacker.dodgeFrames[0])
                    || (attacker.state == 14 && attacker.step < attacker.counterFrames[0])
                    || (attacker.state == 28 && attacker.step < attacker.guardHitFrames[0])) 
            {
                // Advance animation step
                attacker.step++;

                // Assign correct frame based on current state
                if (attacker.state == 15) {        // BLOCK ATTACKED
                    attacker.frame = attacker.blockFrames[attacker.step];
                } else if (attacker.state == 27) { // GUARD HIT
                    attacker.frame = attacker.dodgeFrames[attacker.step];
                } else if (attacker.state == 14) { // COUNTER BLOCK
                    attacker.frame = attacker.counterFrames[attacker.step];
                } else {                           // default guard response
                    attacker.frame = attacker.guardHitFrames[attacker.step];
                }

                // Mid-animation: apply repositioning
                if (attacker.step == 2 || attacker.step == 3) {

                    // Push back away from enemy
                    if (attacker.state == 15 || attacker.state == 14) {
                        keepDistance(attacker, defender);
                    }
                }

            } 
            else 
            {
                // Animation finished → reset to neutral stance
                attacker.step = 1;

                if (attacker.stamina > 0) {
                    attacker.state = 0;               // idle state
                    attacker.frame = idleFrames[attacker.step];
                } else {
                    attacker.state = 40;              // knockdown if no stamina
                    attacker.frame = attacker.downedFrames[attacker.step];
                }
            }
        }
        
    /**
     * Works on the fighter passed in, not on this one; callers pass the same object.
     */
    public void resetState(Fighter attacker)
    {
        // Reset fighter to neutral state
        attacker.state = 0;

        // Reset animation step to base frame
        attacker.step = 1;

        // Set to idle frame
        attacker.frame = idleFrames[attacker.step];
    }
        
        /**
         * More than 14 px apart gives state 8, otherwise 7. Step is reset to 0 so the first frame
         * shows at once.
         */
        static void chooseApproach(Fighter attacker, Fighter defender)
        {
            // If attacker is far, close distance
            if (WWE.absoluteValue(attacker.x - defender.x) > 14) 
            {
                attacker.state = 8;  // APPROACH
            } 
            else 
            {
                attacker.state = 7;  // BASIC STRIKE ATTACK
            }

            // Reset animation step
            attacker.step = 0;
        }
        
        /**
         * Sets only state, so the caller must reset step. keepInRing runs first and may snap both
         * fighters to a rope and turn them, so the positions set below start from the snapped
         * ones.
         */
        static void chooseStrike(Fighter attacker, Fighter defender)
        {
            // Determine boundary state (0 = none, 1 = defender at the ropes, 2 = attacker at the ropes)
            byte boundaryHit = attacker.keepInRing(attacker, defender);

            // Align attacker with defender vertically
            attacker.posY = defender.posY;

            if (boundaryHit == 1) // Defender pressed against a boundary
            {
                if (attacker.style != 2) 
                {
                    // Basic forward strike
                    attacker.state = 6;  // PUNCH
                } 
                else if (attacker.style == 2)
                {
                    // Special uppercut-style attack
                    attacker.state = 10; // UPPERCUT

                    // Style 2 stands 13 px off (10 spacing plus 3) for the uppercut.
                    if (attacker.facing == 0) 
                    {
                        attacker.x = defender.x - 10 - 3;
                    } 
                    else
                    {
                        attacker.x = defender.x + 10 + 3;
                    }
                }
            } 
            else if (boundaryHit == 2) // Attacker pressed against a boundary
            {
                // With the attacker at the ropes, styles above 3 leave state unchanged.
                if (attacker.style == 0 || attacker.style == 1)
                {
                    attacker.state = 6;  // PUNCH
                } 
                else if (attacker.style == 2) 
                {
                    attacker.state = 10; // UPPERCUT

                    if (attacker.facing == 0) 
                    {
                        defender.x = attacker.x + 10 + 3;
                    } 
                    else 
                    {
                        defender.x = attacker.x - 10 - 3;
                    }
                } 
                else if (attacker.style == 3) 
                {
                    attacker.state = 11; // blocking maneuver
                }
            } 
            else 
            {
                // Default combat strike
                attacker.state = 7;      // default strike
            }
        }
        
        /**
         * Works like chooseStrike but resets step itself. A defender at the ropes always gets the
         * combo, state 32.
         */
        static void chooseKick(Fighter attacker, Fighter defender)
        {
            // Check if either fighter is pressed against a boundary
            byte boundaryHit = attacker.keepInRing(attacker, defender);

            // Align fighter vertically with defender
            attacker.posY = defender.posY;

            // Wall/close-range behavior
            if (boundaryHit == 1) 
            {
                attacker.state = 32; // combo
            } else if (boundaryHit == 2) 
            {
                // Attempt advanced combat techniques depending on fighter style
                if (attacker.style == 0) 
                {
                    // Fighter style 0: movement-based attack option
                    if (WWE.bufferedKey == 1) 
                    {
                        attacker.state = 12; // counter block
                    } else 
                    {
                        attacker.state = 12;
                    }
                } else if (attacker.style == 1) 
                {
                    attacker.state = 10; // uppercut
                } else if (attacker.style == 2) 
                {
                    attacker.state = 6; // punch / kick combination
                    // Style 2 closes to exactly 10 px when the two are under 15 px apart.
                    if (WWE.absoluteValue(attacker.x - defender.x) < 15) 
                    {
                        if (attacker.facing == 0) {
                            attacker.x = defender.x - 10;
                        } else {
                            attacker.x = defender.x + 10;
                        }
                    }
                } 
                else if (attacker.style == 3) 
                {
                    attacker.state = 5; // taunt / disruption maneuver
                }
            } 
            else
            {
                // Default attacker behavior
                if (WWE.absoluteValue(attacker.x - defender.x) < 15) 
                {
                    if (attacker.style < 3) 
                    {
                        attacker.state = 11; // block 
                    } else if (attacker.style == 3) 
                    {
                        attacker.state = 10; // uppercut 
                    }
                } 
                else 
                {
                    attacker.state = 5; // taunt / attention draw
                }
            }

            // Reset animation step for new action
            attacker.step = 0;
        }

    /**
     * Sets how long a knocked-down fighter stays down: 3000 ms, or on a high enough draw, 3500 ms
     * plus a second draw times 10, 15 or 20. Lower stamina lowers the threshold for the long delay
     * and raises the multiplier. Example: stamina 40 and a second draw of 50 give 3500 + 1000 =
     * 4500 ms.
     */
    static void chooseDelay(Fighter attacker)
    {
        // Attacker is in strong stamina state
        if (attacker.stamina > 100) 
        {
            if (WWE.randomPercent() > 90)
            {
                // Rarely stay down longer
                attacker.delayMs = 3500 + WWE.randomPercent() * 10;
            } 
            else 
            {
                // Default delay
                attacker.delayMs = 3000;
            }
        } 
        else if (attacker.stamina > 50) 
        {
            if (WWE.randomPercent() > 75)
            {
                // Sometimes stay down longer
                attacker.delayMs = 3500 + WWE.randomPercent() * 15;
            }
            else 
            {
                // Default delay
                attacker.delayMs = 3000;
            }
        } 
        else
        {
            // Attacker is low on stamina
            if (WWE.randomPercent() > 50)
            {
                // Often stay down longer
                attacker.delayMs = 3500 + WWE.randomPercent() * 20;
            }
            else 
            {
                // Default delay
                attacker.delayMs = 3000;
            }
        }

        // Update internal timer reference for delay tracking
        attacker.lastTime = System.currentTimeMillis();
    }
        
    /**
     * One walking tick: 3 px horizontally (direction 4 left, 6 right) or 2 px vertically (2 up, 8
     * down). The walk ends after one pass of moveFrames. Forward, which includes both vertical
     * directions, counts step up to moveFrames[0]; backward counts down to 0.
     */
    static void applyMove(int direction, Fighter fighter, Fighter target)
    {
        boolean stopMovement = false; // Indicates if movement stops (e.g., collision or ring edge)
        boolean collision = false;    // Flag for collisions with target

        // Moving forward or vertically: play the step animation forwards
        if ((fighter.facing == 0 && direction != 4)
            || (fighter.facing == 1 && direction != 6)) 
        {   
            // Continue forward animation if within moveFrames length
            if (fighter.step < fighter.moveFrames[0]) 
            {
                fighter.step++;
                fighter.frame = fighter.moveFrames[fighter.step]; // Update current animation frame
            } 
            else 
            {
                stopMovement = true; // Stop moving if reached last frame
            }
        } 
        else
        {   
            // Moving backward
            if (fighter.step == 0) 
            {
                // Walking backward starts from the last step and plays the table in reverse.
                // Reaching step 0 ends the walk, and the idle reset below overwrites the frame
                // taken from index 0.
                fighter.step = fighter.moveFrames[0]; // Restart frame index for reverse animation order
            } 
            else if (fighter.step > 0)                       
            {
                fighter.step--;
            }

            fighter.frame = fighter.moveFrames[fighter.step]; // Update current animation frame
            if (fighter.step == 0)                            
            {
                stopMovement = true;                         
            }
        }

        // Handle horizontal movement (left or right)
        if (direction == 4) 
        {
            // Edge and ring boundary checks
            if (target.stamina > 0
                && fighter.x < 47                           
                && WWE.absoluteValue(target.x - fighter.x) > 20 
                && (fighter.posY < 126 || fighter.posY > 154))            
            {
                // Escape over the ropes. It triggers in the left rope zone, off the middle lanes,
                // more than 20 px from an opponent who still has stamina. The fighter is set on
                // the edge at the top or bottom line and starts the retreat (state 22), which
                // leads into the jump. offsetX carries it outward: 3 px at the top, 2 at the
                // bottom.
                fighter.state = 22;  // Retreat action
                fighter.step = 1;
                fighter.frame = fighter.retreatFrames[fighter.step];

                fighter.x = 42;
                if (fighter.posY < 126) 
                {
                    fighter.posY = 121;
                    fighter.offsetX = -3; // Move left
                } 
                else 
                {
                    fighter.posY = 159;
                    fighter.offsetX = -2;
                }
            } 
            else if (fighter.x - 3 < 42) 
            {
                // Stops on the edge rather than stepping 3 px past it.
                fighter.x = 42;              // Stop at left edge
                stopMovement = true;
            } 
            else if (fighter.facing == 1 
                     && fighter.x - 3 < target.x + 10 
                     && WWE.absoluteValue(fighter.posY - target.posY) < 5 
                     && target.state != 40) 
            {
                // Blocked by an opponent within 10 px ahead and in the same 5 px lane. A defeated
                // opponent (state 40) does not block, so a fighter can walk through it.
                stopMovement = true;         // Stop due to target collision
                collision = true;
            } 
            else 
            {
                fighter.x -= 3;              // Move left normally
            }
        } 
        else if (direction == 6) 
        {
            // Similar for moving right
            if (target.stamina > 0
                && fighter.x > 128                          // Right edge
                && (fighter.posY < 126 || fighter.posY > 154)
                && (target.x - fighter.x > 20 || target.x - fighter.x < -20)) 
            {
                fighter.state = 22;
                fighter.step = 1;
                fighter.frame = fighter.retreatFrames[fighter.step];
                fighter.x = 133;
                if (fighter.posY < 126) 
                {
                    fighter.posY = 121;
                    fighter.offsetX = 3; // Move right
                } 
                else 
                {
                    fighter.posY = 159;
                    fighter.offsetX = 2;
                }
            } else if (fighter.x + 3 > 133) 
            {
                fighter.x = 133;             // Stop at right edge
                stopMovement = true;
            } 
            else if (fighter.facing == 0 
                     && fighter.x + 3 > target.x - 10 
                     && fighter.posY > target.posY - 5 
                     && fighter.posY < target.posY + 5 
                     && target.state != 40) 
            {
                stopMovement = true;
                collision = true;
            } 
            else 
            {
                fighter.x += 3;              // Move right normally
            }
        } 
        else if (direction == 2) 
        {
            // Vertical movement: Up
            if (fighter.posY - 2 < 121) 
            {
                // Vertical limits are posY 121 and 159, the rope lines.
                stopMovement = true;          // Stop at top ring limit
                fighter.posY = 121;
            } 
            else if (fighter.x > target.x - 10 
                     && fighter.x < target.x + 10 
                     && fighter.posY - 2 > target.posY - 5 
                     && fighter.posY - 2 < target.posY + 5 
                     && target.state != 40) 
            {
                stopMovement = true;          // Stop if collides with target
                collision = true;
            } 
            else
            {
                fighter.posY -= 2;           // Move up
            }
        }
        else if (direction == 8)
        {
            // Vertical movement: Down
            if (fighter.posY + 2 > 159)       // Bottom limit
            {
                stopMovement = true;
                fighter.posY = 159;
            }
            else if (fighter.x > target.x - 10 
                     && fighter.x < target.x + 10 
                     && fighter.posY + 2 > target.posY - 5 
                     && fighter.posY + 2 < target.posY + 5 
                     && target.state != 40)      // enemy downed
            {
                stopMovement = true;
                collision = true;
            }
            else
            {
                fighter.posY += 2;            // Move down
            }
        }

        // If movement has stopped, reset fighter to idle state
        if (stopMovement) 
        {
            // Any stop, whether at the end of the step animation, at an edge or at the opponent,
            // returns the fighter to idle.
            fighter.state = 0;
            fighter.step = 1;
            fighter.frame = idleFrames[fighter.step];
        }

        // If collision detected, reposition fighters
        if (collision) 
        {
            if (fighter.facing == 0) 
            {
                // On collision the fighter is placed exactly 10 px from the target. Near an edge,
                // the fighter takes the edge and the target is pushed instead.
                if (fighter.x - 10 >= 42) 
                {
                    fighter.x = target.x - 10;   // Keep fighter in front
                } 
                else 
                {
                    fighter.x = 42;
                    target.x = fighter.x + 10;   // Push target away
                }
            } 
            else 
            {
                if (fighter.x + 10 <= 133) 
                {
                    fighter.x = target.x + 10;
                } 
                else 
                {
                    fighter.x = 133;
                    target.x = fighter.x - 10;
                }
            }

            // Adjust vertical position to avoid overlap
            fighter.posY -= (fighter.posY - target.posY) / 2;
            // This line reads the fighter's posY after it has already moved halfway. Example:
            // fighter 140 and target 136 become 138 and 137.
            target.posY += (fighter.posY - target.posY) / 2;
        }
    }
    
    /**
     * Player input handler. It runs on every update for the fighter whose style matches leftIndex.
     */
    static void handlePlayerInput(Fighter attacker, Fighter defender)
    {
        boolean actionTaken = false;
        boolean stateSet = false;
        
        // && binds tighter than ||. Input is ignored while extraRoundTicks is below 3, and also
        // when no key is pressed and none is latched. In both cases a walking fighter (states 1 to
        // 4) or a guarding one (13) drops back to idle, so walking and guarding last only while
        // the key is held.
        if (GameCanvas.pressedKey == -1 && WWE.bufferedKey == -1 || WWE.extraRoundTicks < 3)
        {
            if (attacker.state <= 4 || attacker.state == 13)
            {
                attacker.state = 0;
            }
        }
        else
        {
            // The key is latched in bufferedKey until a state tick in updateFighter clears it.
            if (WWE.bufferedKey == -1)
            {
                WWE.bufferedKey = GameCanvas.pressedKey;
            }
            
            // New input is taken only from idle. Any running action finishes first.
            if (attacker.state == 0)
            {
                // грабб
                if(WWE.bufferedKey == 5 && (defender.state == 20 || defender.state == 40) && (attacker.x < 47 || attacker.x > 128))
                {
                    // Key 5 next to a downed or defeated defender, while the attacker is in a rope
                    // zone, starts the rope climb (state 34) from the nearer edge. x below 90
                    // counts as the left side.
                    if(attacker.x < 90)
                    {
                        attacker.x = 42;
                    }
                    else 
                    {
                        attacker.x = 133;
                    }

                    attacker.state = 34;
                    attacker.step = 0;
                    actionTaken = true;
                    GameCanvas.pressedKey = -1;
                }
                
                //удар рукой или коленом
                if (!actionTaken && (WWE.bufferedKey == 3 || WWE.bufferedKey == 1 || WWE.bufferedKey == 9 || WWE.bufferedKey == 7))
                {
                    // A corner key against a knocked-down defender (state 20) works from no more
                    // than 22 px (10 + 12) short of it on the facing side, within the 5 px lane.
                    // The attacker steps to exactly 10 px and starts state 21, the attack on a
                    // downed defender.
                    if (defender.state == 20)
                    {
                        if ((attacker.facing == 0 && attacker.x >= defender.x - 10 - 12) || (attacker.facing == 1 && attacker.x <= defender.x + 10 + 12))
                        {
                            if (WWE.absoluteValue(attacker.posY - defender.posY) <= 5)
                            {
                                if(attacker.facing == 0)
                                {
                                    attacker.x = defender.x - 10;
                                }
                                else 
                                {
                                    attacker.x = defender.x + 10;
                                }
                                
                                attacker.state = 21;
                                attacker.step = 0;
                                GameCanvas.pressedKey = -1;
                                actionTaken = true;
                            }
                        }
                    }
                    else if (WWE.absoluteValue(attacker.x - defender.x) <= 22 && WWE.absoluteValue(attacker.posY - defender.posY) <= 5 && defender.state <= 13)
                    {
                        // Against a standing defender within 22 px, the corner keys act here only
                        // near the ropes. That means the top rope (posY under 126), or the bottom
                        // rope (over 154) when keepInRing reports the attacker at the ropes. Both
                        // fighters are then set one pixel apart on the rope line, and state 9
                        // starts the grab.
                        attacker.posY = defender.posY;
                        
                        // keepInRing moves fighters and turns them, and here it sits inside the
                        // condition. Because of && and ||, it runs only when posY is 126 or more.
                        // It then runs a second time below for every fighter that passes.
                        if (attacker.posY < 126 || attacker.keepInRing(attacker, defender) == 2 && attacker.posY > 154)
                        {
                            attacker.keepInRing(attacker, defender);
                            
                            if (attacker.posY < 126)
                            {
                                attacker.posY = 122;
                                defender.posY = 121;
                            }
                            else
                            {
                                attacker.posY = 159;
                                defender.posY = 158;
                            }
                            
                            attacker.state = 9;
                            attacker.step = 0;
                            actionTaken = true;
                            GameCanvas.pressedKey = -1;
                        }
                    }
                }
                
                if (!actionTaken)
                {
                    // Keys follow a keypad layout. 2, 8, 4 and 6 walk up, down, left and right. 5
                    // enters state 13, and while in 13 every hit is blocked. The corner keys 1, 3,
                    // 7 and 9 attack. Attack keys clear pressedKey so that holding them does not
                    // repeat the attack. Walking and guard keys keep it, so the action continues
                    // while held.
                    switch (WWE.bufferedKey)
                    {
                        case 1:
                        case 3:
                            
                            // Attacks start only while the defender is below state 13, that is
                            // idle, walking or attacking. Otherwise pressedKey is not cleared
                            // here.
                            if(defender.state < 13)
                            {
                                // Within 22 px and the same 5 px lane, chooseKick picks by rope
                                // position and style. Farther away, state 5 is the run that
                                // advanceTaunt moves 8 px per tick.
                                if(WWE.absoluteValue(attacker.x - defender.x) < 22 && WWE.absoluteValue(attacker.posY - defender.posY) < 5)
                                {
                                    chooseKick(attacker, defender);
                                }
                                else 
                                {
                                    attacker.state = 5; // движение к врагу
                                }
                                attacker.step = 0;
                                GameCanvas.pressedKey = -1;
                            }
                            break;
                            
                        case 2:
                            attacker.state = 3;  // up движение
                            attacker.step = 0;
                            break;

                        case 4:
                            attacker.state = 1;  // left движение
                            attacker.step = 0;
                            break;
                            
                        case 5:
                            
                            // Guarding is refused once the defender has no stamina left.
                            if (defender.stamina > 0)
                            {
                                // The guard holds step 2 of the stagger frames. It ends after 750
                                // ms or when the key is released.
                                attacker.state = 13;
                                attacker.step = 2;
                                attacker.frame = attacker.staggerFrames[attacker.step];
                                GameCanvas.needsRepaint = true;
                            }
                            break;
                            
                        case 6:
                            attacker.state = 2;  // right движение
                            attacker.step = 0;
                            break;
                         
                        case 7:
                            
                            if(defender.state < 13)
                            {
                                // The strike needs 15 px, closer than the 22 px used by the other
                                // corner keys.
                                if(WWE.absoluteValue(attacker.x - defender.x) < 15 && WWE.absoluteValue(attacker.posY - defender.posY) < 5)
                                {
                                    chooseStrike(attacker, defender);
                                }
                                else 
                                {
                                    attacker.state = 7; // атака рукой
                                }
                                
                                attacker.step = 0;
                                GameCanvas.pressedKey = -1;
                            }
                            break;
                            
                        case 8:
                            attacker.state = 4;  // down движение
                            attacker.step = 0;
                            break;

                        case 9:

                                // When chooseApproach is not called, step keeps the value 1 that
                                // the idle state set.
                                if(defender.state < 13)
                                {
                                    if(WWE.absoluteValue(attacker.x - defender.x) < 22 && WWE.absoluteValue(attacker.posY - defender.posY) < 5)
                                    {
                                        chooseApproach(attacker, defender);
                                    }
                                    else 
                                    {
                                        attacker.state = 8; // атака ногой
                                    }
                                    
                                    GameCanvas.pressedKey = -1;
                                }
                            break;
                    }
                }
            }
        }
    }
    
    /**
     * AI update for the non-player fighter, called at most every 50 ms. Each check is a separate
     * randomPercent draw compared against the chances set in reset. Later blocks can override
     * earlier choices; the defeated-defender block always overrides the random walk.
     */
    static void decideAction(Fighter attacker, Fighter defender)
    {
        boolean actionTaken = false;

        if (WWE.extraRoundTicks < 3)
        {
            return;
        }

        if (attacker.state == 0)
        {
            // Random movement when far from the defender
            if (WWE.randomPercent() <= attacker.dodgeChance && WWE.absoluteValue(attacker.x - defender.x) > 22)
            {
                // The random walk happens while more than 22 px apart. In the middle band (x 52 to
                // 123), or on the top (121) or bottom (159) line, a fighter facing right walks
                // left when the defender is within 40 px of the left rope. A fighter facing left
                // walks right when the defender is within 40 px of the right rope.
                if (attacker.x >= 52 && attacker.x <= 123 || attacker.posY <= 121 || attacker.posY >= 159)
                {
                    if (attacker.x >= 52 && attacker.x <= 123 || WWE.absoluteValue(defender.x - attacker.x) > 20)
                    {
                        if (attacker.facing == 0 && defender.x - 42 < 40)
                        {
                            attacker.state = 1;
                            actionTaken = true;
                        }
                        else if (attacker.facing == 1 && 133 - defender.x < 40)
                        {
                            attacker.state = 2;
                            actionTaken = true;
                        }
                    }
                }
                else
                {
                    // A fighter near a side rope but off the top and bottom lines walks to the
                    // nearer of those lines, splitting at posY 140. From there applyMove can start
                    // the escape over the ropes.
                    if (attacker.posY < 140)
                    {
                        attacker.state = 3;
                    }
                    else
                    {
                        attacker.state = 4;
                    }
                    actionTaken = true;
                }
            }

            // Defender is defeated: move towards the ropes
            if (defender.state == 40)
            {
                // Against a defeated defender, the attacker first leaves its lane, going up unless
                // that would pass the top rope. It then walks to the rope on the defender's side
                // (x below 90 is left) and, at the edge, starts the rope climb, state 34.
                // applyMove never starts the escape here, because the defender's stamina is not
                // above 0.
                if (WWE.absoluteValue(attacker.posY - defender.posY) < 5)
                {
                    if (defender.posY - 5 > 121)
                    {
                        attacker.state = 3;
                    }
                    else
                    {
                        attacker.state = 4;
                    }
                }
                else if (defender.x < 90 && attacker.x > 42)
                {
                    attacker.state = 1;
                }
                else if (defender.x >= 90 && attacker.x < 133)
                {
                    attacker.state = 2;
                }
                else
                {
                    attacker.state = 34;
                    attacker.step = 0;
                }
                actionTaken = true;
            }

            // Attack when close to the defender
            if (!actionTaken && WWE.absoluteValue(attacker.x - defender.x) < 22 && WWE.absoluteValue(attacker.posY - defender.posY) < 5 && WWE.randomPercent() <= attacker.attackChance)
            {
                // A close attack is gated by attackChance. On a downed defender (state 20), a draw
                // below 20 tries the climb, but only if already in a rope zone. Otherwise the
                // attacker steps to 10 px and starts state 21.
                if (defender.state == 20)
                {
                    attacker.keepInRing(attacker, defender);

                    if (WWE.randomPercent() < 20)
                    {
                        if (attacker.x < 47 || attacker.x > 128)
                        {
                            if (attacker.x < 90)
                            {
                                attacker.x = 42;
                            }
                            else
                            {
                                attacker.x = 133;
                            }
                            attacker.state = 34;
                            attacker.step = 0;
                            actionTaken = true;
                        }
                    }
                    else
                    {
                        if (attacker.facing == 0)
                        {
                            attacker.x = defender.x - 10;
                        }
                        else
                        {
                            attacker.x = defender.x + 10;
                        }
                        attacker.state = 21;
                        attacker.step = 0;
                        actionTaken = true;
                    }
                }
                else if (defender.state < 13)
                {
                    // A standing defender (below 13) gets a strike, approach or kick in the middle
                    // lanes. At the top or bottom ropes the AI grabs with state 9 instead, as the
                    // player's corner keys do.
                    if (WWE.absoluteValue(attacker.posY - defender.posY) <= 5)
                    {
                        attacker.keepInRing(attacker, defender);
                    }
                    attacker.posY = defender.posY;

                    // keepInRing inside this condition runs only when posY is 126 or more. It can
                    // move and turn both fighters before the strike is chosen.
                    if (attacker.posY >= 126 && (attacker.keepInRing(attacker, defender) != 2 || attacker.posY <= 154))
                    {
                        if (WWE.randomPercent() < 30 && WWE.absoluteValue(attacker.x - defender.x) < 15)
                        {
                            chooseStrike(attacker, defender);
                        }
                        else if (WWE.randomPercent() < 60)
                        {
                            chooseApproach(attacker, defender);
                        }
                        else
                        {
                            chooseKick(attacker, defender);
                        }
                    }
                    else
                    {
                        // Near the top or bottom ropes: grab
                        attacker.state = 9;
                        if (attacker.posY < 126)
                        {
                            attacker.posY = 122;
                            defender.posY = 121;
                        }
                        else
                        {
                            attacker.posY = 159;
                            defender.posY = 158;
                        }
                    }
                    attacker.step = 0;
                }

                // The choice functions can leave state at 0, so success is read from state rather
                // than assumed.
                if (attacker.state != 0)
                {
                    actionTaken = true;
                }
            }

            // Move to the defender's lane
            if (!actionTaken && WWE.absoluteValue(attacker.posY - defender.posY) >= 5 && WWE.randomPercent() <= attacker.dodgeChance)
            {
                // The lane is changed first and the gap closed horizontally after; each needs its
                // own dodgeChance draw.
                if (attacker.posY <= defender.posY - 5)
                {
                    attacker.state = 4;
                }
                else
                {
                    attacker.state = 3;
                }
                actionTaken = true;
            }

            // Move towards the defender
            if (!actionTaken && WWE.absoluteValue(attacker.x - defender.x) > 10 && WWE.randomPercent() <= attacker.dodgeChance)
            {
                if (attacker.x < defender.x - 10)
                {
                    attacker.state = 2;
                }
                else
                {
                    attacker.state = 1;
                }
                actionTaken = true;
            }

            if (attacker.state != 0)
            {
                // Any newly chosen state starts from step 0, so updateFighter runs its first step
                // at once.
                attacker.step = 0;
            }

            // Defender near the ropes: pin it there
            if (attacker.state == 7)
            {
                // A basic strike against a defender in a rope zone turns into a pin. The defender
                // is set on the edge facing inward, and the attacker 10 px in front in the same
                // lane. The move becomes state 6 for style 1 and the grab (9) for the others.
                if (defender.x >= 47 && defender.x <= 128)
                {
                    attacker.state = 7;
                }
                else
                {
                    if (defender.x < 47)
                    {
                        defender.x = 42;
                        defender.facing = 0;
                        attacker.x = defender.x + 10;
                        attacker.facing = 1;
                        attacker.posY = defender.posY;
                    }
                    else
                    {
                        defender.x = 133;
                        defender.facing = 1;
                        attacker.x = defender.x - 10;
                        attacker.facing = 0;
                        attacker.posY = defender.posY;
                    }

                    if (attacker.style == 1)
                    {
                        attacker.state = 6;
                    }
                    else
                    {
                        attacker.state = 9;
                    }
                }
            }
        }
    }
    
    /**
     * Snaps whichever fighter stands in a rope zone (x below 47 or above 128) to the edge, 42 or
     * 133, and puts the other 10 px inward. The defender is checked first, so if both are near
     * ropes only the defender counts. Returns 0 for neither, 1 for the defender and 2 for the
     * attacker. Both offsetX values are zeroed even when nothing moved, and at a rope both fighters
     * are turned to face each other.
     */
    public byte keepInRing(Fighter attacker, Fighter defender)
    {
        byte boundary = 0;

        // Check defender boundaries
        if (defender.x < 47)
        {
            // Defender against left wall
            defender.x = 42;
            attacker.x = defender.x + 10;
            boundary = 1;
        }
        else if (defender.x > 128)
        {
            // Defender against right wall
            defender.x = 133;
            attacker.x = defender.x - 10;
            boundary = 1;
        }
        // Check attacker boundaries
        else if (attacker.x < 47)
        {
            // Attacker against left wall
            attacker.x = 42;
            defender.x = attacker.x + 10;
            boundary = 2;
        }
        else if (attacker.x > 128)
        {
            // Attacker against right wall
            attacker.x = 133;
            defender.x = attacker.x - 10;
            boundary = 2;
        }

        // Reset velocities
        attacker.offsetX = 0;
        defender.offsetX = 0;

        // Adjust facing direction if boundary reached
        if (boundary != 0)
        {
            if (attacker.x > defender.x)
            {
                attacker.facing = 1;  // attacker faces left
                defender.facing = 0;  // defender faces right
            }
            else
            {
                attacker.facing = 0;  // attacker faces right
                defender.facing = 1;  // defender faces left
            }
        }

        // Return boundary state: 0 = none, 1 = defender at the ropes, 2 = attacker at the ropes
        return boundary;
    }
        
    /**
     * Running attack (state 5): the runner moves 8 px per tick while the taunt table plays.
     * Running into a rope ends in the runner's own knockback from step 2. Passing the defender
     * turns both fighters.
     */
    static void advanceTaunt(Fighter attacker, Fighter defender)
    {
        // Check if taunt animation is still in progress
        if (attacker.step < attacker.tauntFrames[0])
        {
            attacker.step++;
            attacker.frame = attacker.tauntFrames[attacker.step];
        }
        else if (attacker.step == attacker.tauntFrames[0])
        {
            // Animation finished → reset to idle state
            attacker.resetState(attacker);
            attacker.stepX = 0; // reset horizontal movement step
        }

        // If fighter is in a non-idle state, apply horizontal movement
        if (attacker.state != 0)
        {
            // Initialize stepX if not already set, based on facing
            if (attacker.stepX == 0)
            {
                if (attacker.facing == 0)
                {
                    attacker.stepX = 8;   // move right
                }
                else
                {
                    attacker.stepX = -8;  // move left
                }
            }

            // Apply movement
            attacker.x += attacker.stepX;

            // Ring boundary handling
            if (attacker.x < 42)
            {
                attacker.x = 42;
                attacker.state = 16;           // knockback
                attacker.step = 2;
                attacker.frame = attacker.knockbackFrames[attacker.step];
                attacker.stepX = 0;
            }
            else if (attacker.x > 133)
            {
                attacker.x = 133;
                attacker.state = 16;
                attacker.step = 2;
                attacker.frame = attacker.knockbackFrames[attacker.step];
                attacker.stepX = 0;
            }

            // Swap facing dynamically if moving past defender
            if (attacker.facing == 0 && attacker.x > defender.x)
            {
                attacker.facing = 1;
                defender.facing = 0;
            }
            else if (attacker.facing == 1 && attacker.x < defender.x)
            {
                attacker.facing = 0;
                defender.facing = 1;
            }
        }

        // Check for collision (taunt hitting the defender)
        if (attacker.state == 5 && attacker.frame == attacker.tauntFrames[attacker.tauntFrames[0]])
        {
            // Check distance first
            if (WWE.absoluteValue(attacker.x - defender.x) < 27)   // closer than 27 px
            {
                if (WWE.absoluteValue(attacker.posY - defender.posY) < 5) // same vertical lane
                {
                    if (defender.state <= 13)  // defender vulnerable
                    {
                        // The hit check fires on any tick whose frame equals the last taunt frame,
                        // within 27 px and the same lane. It compares frame values, not steps. A
                        // defender more than 23 px away is pulled in to 23 px (10 + 13).
                        attacker.posY = defender.posY; // align vertically for visual hit
                        
                        if (WWE.absoluteValue(attacker.x - defender.x) > 23)
                        {
                            // Position defender in front of attacker for collision
                            if (attacker.facing == 0)
                            {
                                defender.x = attacker.x + 10 + 13; // right offset
                            }
                            else
                            {
                                defender.x = attacker.x - 10 - 13; // left offset
                            }
                        }

                        // Determine if defender blocks the taunt
                        if (WWE.randomPercent() > defender.blockChance / 2 && defender.state != 13)
                        {
                            // Successful hit
                            defender.state = 16;      // defender reaction
                            // The defender blocks with half its blockChance (74 becomes 37), and
                            // always blocks while in state 13. A hit costs 30 stamina, clamped at
                            // 0. A block knocks back the runner instead.
                            defender.step = 1;
                            defender.frame = defender.knockbackFrames[defender.step];
                            defender.stamina -= 30;
                            if (defender.stamina < 0)
                            {
                                defender.stamina = 0;
                            }

                            attacker.stepX = 0; 
                        }
                        else
                        {
                            // Defender blocks taunt
                            attacker.state = 16;      // attacker knocked back
                            attacker.step = 2;
                            attacker.frame = attacker.knockbackFrames[attacker.step];
                            defender.state = 13;      // defender stagger
                            attacker.stepX = 0; 
                        }
                    }
                }
            }
        }

        // Defender staggered reaction (display for a few frames)
        if (defender.state == 13)
        {
            // A staggered defender is held on step 2 of its stagger table on every tick of the
            // run.
            defender.step = 2;
            defender.frame = defender.staggerFrames[defender.step];
        }
    }
    
    /**
     * The combo (state 32) drives both fighters. The defender is held in state 33 with its step
     * locked to the attacker's, so comboHitFrames must have at least as many entries as
     * comboFrames. Over steps 2 to 6 the defender is lifted 26 px and dropped 26 px, ending on its
     * starting lane. When the attacker faces right, the defender is also carried 34 px to the
     * left.
     */
    static void advanceCombo(Fighter attacker, Fighter defender)
    {
        // Check if combo animation is still in progress
        if (attacker.step < attacker.comboFrames[0]) 
        {
            // Advance combo step
            attacker.step++;

            // Keep both characters in sync
            defender.step = attacker.step;

            // ===== Apply combo frame effects =====
            switch (attacker.step) 
            {
                case 1: // Grab / clinch hold
                    defender.state = 33; // Defender stunned

                    // Align attacker and defender vertically
                    if (defender.posY < 159) 
                    {
                        // The attacker stands one pixel below the defender. At the bottom line
                        // 159, the defender is raised one pixel first so the attacker does not
                        // pass 159.
                        attacker.posY = defender.posY + 1;
                    } 
                    else 
                    {
                        defender.posY -= 1;
                        attacker.posY = defender.posY + 1;
                    }

                    // Position fighters depending on facing
                    if (attacker.facing == 0) 
                    {
                        defender.x -= 2;
                        attacker.x = defender.x - 10;
                    } 
                    else 
                    {
                        attacker.x = defender.x + 10;
                        defender.x += 2;
                    }
                    break;

                case 2: // Slight upward movement
                    defender.posY -= 6;
                    break;

                case 3: // Higher lift + adjust positioning
                    defender.posY -= 20;
                    if (attacker.facing == 0) 
                    {
                        attacker.x -= 2;
                        defender.x -= 10;
                    } 
                    else 
                    {
                        attacker.x += 3;
                        defender.x += 10;
                    }
                    break;

                case 4: // Drop + push movement
                    defender.posY += 9;
                    if (attacker.facing == 0) 
                    {
                        defender.x -= 8;
                        attacker.x -= 4;
                    } 
                    else 
                    {
                        attacker.x += 6;
                        defender.x += 8;
                    }
                    break;

                case 5: // Impact moment (screen shake)
                    defender.posY += 9;
                    if (attacker.facing == 0) 
                    {
                        defender.x -= 7;
                    } 
                    else 
                    {
                        attacker.x += 4;
                        defender.x += 7;
                    }
                    GameCanvas.shakeAmount = 8;
                    GameCanvas.shakeToggle = true;

                    WWE.playSound(5);
                    break;

                case 6: // Hard pushback strike
                    defender.posY += 8;
                    if (attacker.facing == 0) 
                    {
                        defender.x -= 7;
                    } 
                    else 
                    {
                        defender.x += 7;
                        attacker.x += 3;
                    }

                    // Directional hit reaction
                    if (attacker.facing == 0) 
                    {
                        defender.hitDirection = 4;
                    } 
                    else 
                    {
                        defender.hitDirection = 3;
                    }

                    // Prevent fighters from going outside ring
                    clampToEdge(attacker, defender);
                    break;

                case 8: // Final reaction direction
                    if (attacker.facing == 0) 
                    {
                        defender.hitDirection = 2;
                    } 
                    else 
                    {
                        defender.hitDirection = 1;
                    }
                    break;
            }

            // Update animation frames for both fighters
            attacker.frame = attacker.comboFrames[attacker.step];
            defender.frame = defender.comboHitFrames[defender.step];
        } 
        else 
        {
            // Combo finished → reset both fighters
            attacker.state = 0;
            attacker.step = 1;
            attacker.frame = idleFrames[attacker.step];

            // At the end the defender goes down (state 20) with 25 stamina lost and a new
            // knockdown delay. Its frame stays on the last combo-hit frame.
            defender.step = 1;

            // Stamina cost for being hit
            defender.stamina -= 25;
            defender.state = 20; // Defender knocked down

            // Set how long the defender stays down
            chooseDelay(defender);
        }
    }
    
    /**
     * Grab (state 9), one step per 100 ms. Until the defender is held (state 29), every step is a
     * new blockChance draw; once it is held there are no more draws. A defender already in state
     * 13 ends the attacker's move. A first block only sets the defender to 13, so the grab ends on
     * the next step.
     */
    static void advanceGrabbed(Fighter attacker, Fighter defender) 
    {
        // If animation still in progress
        if (attacker.step < attacker.grabFrames[0]) 
        {
            // Advance grab animation step
            attacker.step++;
            attacker.frame = attacker.grabFrames[attacker.step];

            // ===== Check if grab is blocked =====
            // Grab fails if defender is not being grabbed,
            // blocks successfully, or is already in block stance (13)
            if (defender.state != 29 
                && (WWE.randomPercent() < defender.blockChance || defender.state == 13)) 
            {
                // If defender already in block stance → reset attacker first
                if (defender.state == 13) 
                {
                    attacker.resetState(attacker);
                }

                // Defender enters stagger/block reaction
                defender.state = 13;
                defender.step = 1;
                defender.frame = defender.staggerFrames[defender.step];
            } 
            else 
            {
                // ===== Successful grab =====
                defender.offsetX = 0;
                defender.state = 29; // Grabbed state
                // The held defender plays grabbedFrames with the attacker's step, so that table
                // must be at least as long as grabFrames.
                defender.step = attacker.step;
                defender.frame = defender.grabbedFrames[defender.step];

                // Position defender in front of attacker
                if (attacker.facing == 0) 
                {
                    defender.x = attacker.x + 10;
                } 
                else 
                {
                    defender.x = attacker.x - 10;
                }
            }
        } 
        else 
        {
            // ===== Grab animation finished =====

            // Reset attacker
            attacker.resetState(attacker);

            // If defender is still grabbed → execute throw
            if (defender.state == 29) 
            {
                // Stamina penalty for being thrown
                defender.stamina -= 15;

                // Defender enters knockback
                defender.state = 16;
                // The throw lands only if the defender is still held when the grab table ends.
                defender.step = 1;
                defender.frame = defender.knockbackFrames[defender.step];
            }
        }
    }
    
    /**
     * Attack on a downed defender (state 21). Step 1 sets offsetX to 5 toward the facing side. Each
     * later step, while the defender is still in state 20, shows its hurt frame and costs 5
     * stamina, clamped at 0.
     */
    static void advanceGrab(Fighter attacker, Fighter defender) 
    {
        // Align attacker vertically with defender
        attacker.posY = defender.posY;

        // Check if grab animation is still in progress
        if (attacker.step < attacker.throwFrames[0]) 
        {
            // Advance grab animation step
            attacker.step++;
            attacker.frame = attacker.throwFrames[attacker.step];

            // ===== Early grab stage =====
            if (attacker.step == 1) 
            {
                WWE.playSound(3);

                // Apply directional force depending on facing
                if (attacker.facing == 0) 
                {
                    attacker.offsetX = 5;   // move right
                } 
                else 
                {
                    attacker.offsetX = -5;  // move left
                }
            } 
            else if (defender.state == 20) 
            {
                // ===== Defender is down =====

                // Force defender into hurt state
                defender.step = 1;
                defender.frame = defender.hurtFrames[defender.step];

                // Stamina loss from grab
                defender.stamina -= 5;
                if (defender.stamina < 0) 
                {
                    defender.stamina = 0;
                }
            }
        } 
        else 
        {
            // ===== Grab animation finished =====

            // Reset attacker
            attacker.state = 0;
            attacker.step = 1;
            attacker.frame = idleFrames[attacker.step];
            attacker.offsetX = 0;

            // If defender still down → show last knockback frame
            if (defender.state == 20) 
            {
                // A defender who is still down is left on its last knockback frame.
                defender.step = defender.knockbackFrames[0];
                defender.frame = defender.knockbackFrames[defender.step];
            }
        }
    }
    
    /**
     * Recovery after the dash from the rope climb (state 35). offsetX comes from offsetTable row
     * step - 1, so step must stay between 1 and 5. x of 90 or less takes column 0 negated; larger x
     * takes column 1. offsetY runs -24, -20, -16, -8, 0, so the landing and state 38 come on the
     * fifth call.
     */
    static void advanceRecover(Fighter attacker, Fighter defender)
    {
        // Apply horizontal recovery movement
        if (attacker.x <= 90) 
        {
            // Move left depending on recovery phase
            attacker.offsetX = (byte)-offsetTable[attacker.step - 1][0];
        } 
        else 
        {
            // Move right depending on recovery phase
            attacker.offsetX = offsetTable[attacker.step - 1][1];
        }

        // ===== Animation stage progression =====
        if (attacker.step == 1) 
        {
            // Begin recovery phase
            attacker.step = 2;
            attacker.offsetY = -24; // initial vertical offset
        } 
        else if (attacker.step == 2) 
        {
            // Continue recovery motion
            attacker.step = 3;
            attacker.offsetY += 4; // vertical adjustment
        } 
        else if (attacker.step == 3) 
        {
            // Continue recovery motion
            attacker.step = 4;
            attacker.offsetY += 4;
        } 
        else if (attacker.step == 4) 
        {
            // Final recovery stage → return toward ground
            attacker.offsetY += 8;

            // Ground reached
            if (attacker.offsetY >= 0) 
            {
                attacker.offsetY = 0;

                // Landed: continue with state 38
                attacker.state = 38;
                attacker.step = 1;
                attacker.frame = attacker.victoryFrames[attacker.step];
            }
        }

        // Dash animation overlay
        if (attacker.state == 35) 
        {
            // Dash frames apply only while still in state 35; after landing, the frame set above
            // stays.
            attacker.frame = attacker.dashFrames[attacker.step];
        }
    }
    
    /**
     * Victory (state 38). Step 1 runs once: the score bonus, clearing offsetX and offsetY, moving
     * the fighter to x 171 or 12 (outside 42 to 133), and pulling posY toward 144. After the last
     * step, the defender is forced to defeated with 0 stamina and the pose loops from step 2.
     */
    static void advanceVictory(Fighter attacker, Fighter defender) 
    {
        // Stage transition trigger
        if (attacker.step == 1) 
        {
            // If attacker is player-controlled style
            if (attacker.style == GameCanvas.leftIndex) 
            {
                WWE.playSound(2);
            } 
            else 
            {
                WWE.playSound(1);
            }

            // Bonus score
            if (attacker.style == GameCanvas.leftIndex
                && WWE.countdown > 0 
                && (WWE.roundPhase == 2 
                    || WWE.roundPhase == 5 
                    || WWE.playerOne.style == WWE.lastWinner)) 
            {
                // Example: 30 left on the countdown gives 300.
                WWE.roundScore = WWE.countdown * 10;
            }

            // Stop movement for victory pose
            attacker.offsetX = 0;
            attacker.offsetY = 0;

            // ===== Repositioning for victory animation =====
            if (attacker.x > 90) 
            {
                attacker.x = 171;
            } 
            else 
            {
                attacker.x = 12;
            }

            // Align vertically
            if (attacker.posY < 144) 
            {
                attacker.posY = 144;
            } 
            else 
            {
                // Halves the distance to 144 (159 - 15). Example: posY 158 becomes 151.
                attacker.posY -= (attacker.posY - 159 + 15) / 2;
            }
        }

        // Advance victory animation
        if (attacker.step < attacker.victoryFrames[0]) 
        {
            attacker.step++;
        } 
        else 
        {
            // Force opponent into defeated state
            defender.state = 40;
            defender.stamina = 0;

            // Loop victory idle pose
            attacker.step = 2;
        }

        // Apply animation frame
        attacker.frame = attacker.victoryFrames[attacker.step];
    }
    
    /**
     * Runs one update for a fighter. Each state advances only when its own interval has passed
     * since lastTime: 50 ms for most states, 100 ms for grabs, block reactions, combos and the
     * defeated state, and 750 ms to leave state 13. A state also advances at once when step is 0,
     * so a newly chosen action shows its first step without waiting.
     */
    static void updateFighter(Fighter fighter, Fighter defender)
    {
        // Each fighter has its own clock, so delta covers this fighter only.
        long delta = System.currentTimeMillis() - fighter.lastTime;   // time since last action

        boolean tick50Triggered = delta > 50;
        boolean tick100Triggered = delta > 100;
        boolean tick750Triggered = delta > 750;
        boolean stateTicked = false;

        // The combo places the attacker at the defender's posY + 1, so 160 is the limit kept here.
        if (fighter.posY > 160)
        {
            fighter.posY = 160;
        }

        // only for player
        if (fighter.style == GameCanvas.leftIndex)
        {
            // Player input is read on every update, while the AI decides at most every 50 ms.
            handlePlayerInput(fighter, defender); 
        }
        else if (tick50Triggered)   // AI frequency control
        {
            decideAction(fighter, defender);
        }

        // stamina regen
        if (((System.currentTimeMillis() - fighter.lastWaitTime) > 800 && fighter.style == GameCanvas.rightIndex
            || (fighter.state == 20 && (System.currentTimeMillis() - fighter.lastWaitTime) > 400)
            ) 
            && fighter.stamina < 200 && fighter.stamina > 0)
        {
            // Regeneration: +1 stamina every 800 ms for the rightIndex fighter, and every 400 ms
            // for any fighter lying in state 20. A fighter at 0 never regains stamina.
            fighter.stamina++;
            fighter.lastWaitTime = System.currentTimeMillis();
        }
        
        switch (fighter.state)
        {
            case 0: // idle
                
                fighter.idle = false;
                
                if (fighter.x < defender.x)
                {
                    fighter.facing = 0;
                }
                else
                {
                    fighter.facing = 1;
                }

                // Idle keeps step at 1, so idleFrames[1] is always the frame shown.
                fighter.step = 1;

                if (tick50Triggered ||  fighter.step == 0)
                {
                    if (fighter.style == GameCanvas.leftIndex)
                    {
                        // The player regenerates while idle. hitTimer counts 50 ms idle ticks, and
                        // every tenth tick adds 1 stamina, so each point takes at least 500 ms.
                        fighter.hitTimer ++;                            
                    }
                    
                    if (fighter.hitTimer > 9)
                    {
                        if (fighter.stamina < 200 && fighter.stamina > 0)
                        {
                            fighter.stamina ++;
                        }
                        fighter.hitTimer = 0;
                    }
                    
                    stateTicked = true;
                    fighter.offsetX = 0;
                }
                
                fighter.frame = idleFrames[fighter.step];                        

            break;

            case 1: // left
                
                if (tick50Triggered || fighter.step == 0)
                {
                    applyMove(4, fighter, defender);
                    stateTicked = true;
                }

            break;
            
            case 2: // right
                
                 if (tick50Triggered || fighter.step == 0)
                {
                    applyMove(6, fighter, defender);
                    stateTicked = true;
                }

            break;
            
            case 3: // up

                if (tick50Triggered || fighter.step == 0)
                {
                    applyMove(2, fighter, defender);
                    stateTicked = true;
                }

            break;

            case 4: // down

                if (tick50Triggered || fighter.step == 0)
                {
                    applyMove(8, fighter, defender);
                    stateTicked = true;
                }

            break;
            
            case 5: // taunt / preparing for range attack

                if (tick50Triggered || fighter.step == 0)
                {
                    advanceTaunt(fighter, defender);
                    stateTicked = true;
                }

            break;

            case 6: // strike

            case 7: // approach

            case 11: // block

            case 12: // counter block

                // States 6, 7, 11 and 12 share advanceCounterAttack, and states 8 and 10 share
                // advanceAttack. Each reads state itself to choose its table.
                if (tick50Triggered || fighter.step == 0)
                {
                    advanceCounterAttack(fighter, defender);
                    stateTicked = true;
                }

            break;
            
            case 8: // head punch

            case 10: // uppercut

                if (tick50Triggered || fighter.step == 0)
                {
                    advanceAttack(fighter, defender);
                    stateTicked = true;
                }

            break;
            
            case 9: // grabbed to throw / special

                 if (tick100Triggered || fighter.step == 0)
                {
                    advanceGrabbed(fighter, defender);
                    stateTicked = true;
                }

            break;
            
            case 13: // stagger
                if (tick750Triggered || fighter.step == 0)
                {
                    // Stagger or guard ends after 750 ms. For the player, the pressed key is
                    // cleared as well.
                    fighter.state = 0;
                    fighter.step = 1;
                    fighter.frame = idleFrames[fighter.step];
                    stateTicked = true;
                    
                    if (fighter.style == GameCanvas.leftIndex)
                    {
                        GameCanvas.pressedKey = -1;
                    }
                }

            break;
            
            case 14: // counter block
            
            case 15: // block
            
            case 27: // guard hit
            
            case 28: // guard hit
                
                // reaction with multiple phases

                if (tick100Triggered || fighter.step == 0)
                {
                    advanceBlockHit(fighter, defender);
                    stateTicked = true;
                }
            break;
            
            case 16: // knockback

                if (tick50Triggered || fighter.step == 0)
                {
                    advanceKnockback(fighter, defender);
                    stateTicked = true;
                }

            break;
            
            case 17: // close distance / separation

                if (tick50Triggered || fighter.step == 0)
                {
                    advanceSeparate(fighter, defender);
                    stateTicked = true;
                }

            break;
            
            case 20: // knockdown

                // No tick is counted while waiting, so lastTime stays at the moment the knockdown
                // began and delayMs is measured from there.
                if ((System.currentTimeMillis() - fighter.lastTime > fighter.delayMs) || fighter.step == 0)
                {
                    advanceKnockdown(fighter, defender);
                    stateTicked = true;
                }
                else if (System.currentTimeMillis() - fighter.lastTime > 50 && GameCanvas.shakeAmount > 0)
                {
                    WWE.bufferedKey = -1;
                    GameCanvas.needsRepaint = true;
                }

            break;
            
            case 21: // attack on a downed defender

                if (tick50Triggered || fighter.step == 0)
                {
                    advanceGrab(fighter, defender);
                    stateTicked = true;
                }

            break;
            
            case 22: // retreat 

                if (tick50Triggered || fighter.step == 0)
                {
                    advanceRetreat(fighter, defender);
                    stateTicked = true;
                }

            break;
            
            case 23: // jump towards the defender

                if (tick50Triggered || fighter.step == 0)
                {
                    advanceFall(fighter, defender);
                    stateTicked = true;
                }

            break;
            
            case 32: // combo
            
                if (tick100Triggered || fighter.step == 0)
                {
                    advanceCombo(fighter, defender);
                    stateTicked = true;
                }
                break;
            
            case 34:
                    
                    if (tick50Triggered || fighter.step == 0)
                    {
                        advanceTurn(fighter, defender);
                        stateTicked = true;
                    }
            break;
            
            case 35: // end dash
            
                if (tick50Triggered || fighter.step == 0)
                {
                    advanceRecover(fighter, defender);
                    stateTicked = true;
                }
                break;
            
            case 38: // win dance
            
                if (tick50Triggered || fighter.step == 0)
                {
                    advanceVictory(fighter, defender);
                    stateTicked = true;
                }
                break;
            
            
            case 40: // defeated

                if (tick100Triggered || fighter.step == 0)
                {
                    advanceDowned(fighter, defender);
                    stateTicked = true;
                }
                break;
        }

        // After the state has run, a fighter who is idle or walking is turned toward the opponent
        // again, so walking past it turns the fighter at once.
        if (fighter.state <= 4 )
        {
            if (fighter.x < defender.x)
            {
                fighter.facing = 0;
            }
            else
            {
                fighter.facing = 1;
            }   
        }

        // Only a tick that advanced a state resets lastTime. Every interval above, and the
        // knockdown delay, is therefore measured from this fighter's own last advance. Clearing
        // bufferedKey marks the latched key as used.
        if (stateTicked)
        {
            WWE.bufferedKey = -1;
            GameCanvas.needsRepaint = true;

            fighter.lastTime = System.currentTimeMillis();  // reset timer
        }
    }

    /**
     * Plays the hand and kick actions (states 7, 6, 11, 12) and checks for a hit once per action:
     * on the last frame, or on the one before it for state 12. The check compares frame values, so
     * an earlier step that shows the same frame also triggers it. Reach is 16 px, in the same
     * lane.
     */
    static void advanceCounterAttack(Fighter attacker, Fighter defender) 
    {
        // Check if attacker is still in an active action animation
        if ((attacker.state == 7 && attacker.step < attacker.jabFrames[0]) 
            || (attacker.state == 6 && attacker.step < attacker.hookFrames[0])
            || (attacker.state == 11 && attacker.step < attacker.kickFrames[0]) 
            || (attacker.state == 12 && attacker.step < attacker.spinFrames[0])) 
        {
            // Advance animation step
            attacker.step++;

            // Assign correct frame depending on attacker's state
            if (attacker.state == 7) {         // BASIC BLOW
                attacker.frame = attacker.jabFrames[attacker.step];
            } else if(attacker.state == 6) {  // HIT
                attacker.frame = attacker.hookFrames[attacker.step];
            } else if (attacker.state == 12) { // COUNTER ATTACK
                attacker.frame = attacker.spinFrames[attacker.step];
            } else {                           // BLOCK
                attacker.frame = attacker.kickFrames[attacker.step];
            }

        } 
        else 
        {
            // Reset attacker to idle/neutral state
            attacker.state = 0;
            attacker.step = 1;
            attacker.frame = idleFrames[attacker.step];
            attacker.offsetX = 0;
        }

        // Check for collision while attacking or blocking
        if ((attacker.state == 7 || attacker.state == 6 || attacker.state == 11 || attacker.state == 12) 
            && (((attacker.state == 7 && attacker.frame == attacker.jabFrames[attacker.jabFrames[0]])
                || (attacker.state == 6 && attacker.frame == attacker.hookFrames[attacker.hookFrames[0]]) 
                || (attacker.state == 11 && attacker.frame == attacker.kickFrames[attacker.kickFrames[0]]) 
                || (attacker.state == 12 && attacker.frame == attacker.spinFrames[attacker.spinFrames[0] - 1])))
            && WWE.absoluteValue(attacker.x - defender.x) < 16 
            && WWE.absoluteValue(attacker.posY - defender.posY) < 5 
            && defender.state <= 13) 
        {
            // Align attacker and defender horizontally and vertically
            attacker.keepInRing(attacker, defender);
            // Style 2's hook (state 6) gives offsetX 3 toward the facing side.
            if (attacker.state == 6 && attacker.style == 2) 
            {
                if (attacker.facing == 0) 
                {
                    attacker.offsetX = 3;
                } 
                else 
                {
                    attacker.offsetX = -3;
                }
            }
            attacker.posY = defender.posY;

            // ===== Defender blocks =====
            if (WWE.randomPercent() <= defender.blockChance || defender.state == 13) 
            {
                // The defender blocks when the draw is at most blockChance, and always while in
                // state 13. A block pushes the defender back 8 px. If that would take it past the
                // edge, the attacker moves 8 px back instead.
                defender.state = 13; // stagger

                // Push the fighters apart
                if (attacker.facing == 0) 
                {
                    if (defender.x + 8 <= 133) 
                    {
                        defender.x += 8;
                    } 
                    else 
                    {
                        attacker.x -= 8;
                    }
                } 
                else 
                {
                    if (defender.x - 8 >= 42) 
                    {
                        defender.x -= 8;
                    } 
                    else 
                    {
                        attacker.x += 8;
                    }
                }
            } 
            else 
            {
                // ===== Successful attack =====
                if (WWE.absoluteValue(attacker.x - defender.x) > 10) 
                {
                    attacker.keepInRing(attacker, defender);
                    if (attacker.state == 6 && attacker.style == 2) 
                    {
                        if (attacker.facing == 0) 
                        {
                            attacker.offsetX = 3;
                        } 
                        else 
                        {
                            attacker.offsetX = -3;
                        }
                    }
                }

                // Set defender to first reaction step
                defender.step = 1;

                // Select defender reaction based on stamina
                if (defender.stamina < 66 || (defender.state > 0 && defender.state < 13) || attacker.state == 12) 
                {
                    // The reaction is chosen from stamina before this hit's 15 are taken. Under
                    // 66, mid-action (states 1 to 12) or hit by state 12 means knockback.
                    // Otherwise a defender within 2 px of an edge gets state 27, and others state
                    // 15. Example: stamina 70 gives state 15 and leaves 55.
                    defender.state = 16;                       // knockback
                    defender.frame = defender.knockbackFrames[defender.step];
                } 
                else if (defender.x >= 131 && defender.x <= 133 || defender.x >= 42 && defender.x <= 44) 
                {
                    defender.state = 27;                       // block hit state
                    defender.frame = defender.dodgeFrames[defender.step];
                } 
                else 
                {
                    defender.state = 15;                       // block
                    defender.frame = defender.blockFrames[defender.step];
                }

                // Reduce stamina and clamp to 0
                defender.stamina -= 15;
                if (defender.stamina < 0) 
                {
                    defender.stamina = 0;
                }
            }
        }

        // Keep defender in stagger reaction animation
        if (defender.state == 13) 
        {
            // State 12 leaves the stagger on step 1; other actions leave it on step 2.
            if (attacker.state == 12) 
            {
                defender.step = 1;
            } 
            else 
            {
                defender.step = 2;
            }
            defender.frame = defender.staggerFrames[defender.step];
        }
    }

    /**
     * Punch and uppercut (states 8 and 10) are checked on the last frame within 25 px and in the
     * same lane. playSound(4) runs on every such check, hit or not.
     */
    static void advanceAttack(Fighter attacker, Fighter defender)
    {
        // Check if attacker is still in the attack animation
        if ((attacker.state == 8 && attacker.step < attacker.punchFrames[0])
            || (attacker.state == 10 && attacker.step < attacker.uppercutFrames[0]))
        {
            attacker.step++;

            if (attacker.state == 8)
            {
                attacker.frame = attacker.punchFrames[attacker.step];
            }
            else
            {
                attacker.frame = attacker.uppercutFrames[attacker.step];
            }
        }
        else
        {
            // Reset attacker to idle state
            attacker.state = 0;
            attacker.step = 1;
            attacker.frame = idleFrames[attacker.step];
        }

        // Check for a hit on the last frame
        if ((attacker.state == 8 || attacker.state == 10)
            && ((attacker.state == 8 && attacker.frame == attacker.punchFrames[attacker.punchFrames[0]])
                || (attacker.state == 10 && attacker.frame == attacker.uppercutFrames[attacker.uppercutFrames[0]]))
            && WWE.absoluteValue(attacker.x - defender.x) < 25
            && WWE.absoluteValue(attacker.posY - defender.posY) < 5)
        {
            WWE.playSound(4);

            if (defender.state <= 13)
            {
                attacker.posY = defender.posY;

                // The attack lands when the draw is at least blockChance, so blockChance 74 blocks
                // draws below 74. A defender in state 13 always blocks.
                if (WWE.randomPercent() >= defender.blockChance && defender.state != 13)
                {
                    // ===== Successful attack =====
                    if (defender.stamina >= 66 && (defender.state <= 0 || defender.state >= 13))
                    {
                        // In this branch the defender's state is below 13. The reaction states 14,
                        // 15, 27 and 28 go only to a defender at state 0 or below with 66 stamina
                        // or more; any other defender is knocked back. Damage is 20, clamped at 0.
                        defender.step = 1;

                        if (defender.x < 131 && defender.x > 44)
                        {
                            if (attacker.state != 8 && attacker.style != 1)
                            {
                                defender.state = 15;
                                defender.frame = defender.blockFrames[defender.step];
                            }
                            else
                            {
                                defender.state = 14;
                                defender.frame = defender.counterFrames[defender.step];
                            }
                        }
                        else
                        {
                            // Defender near the ropes: keep it in reach
                            if (WWE.absoluteValue(attacker.x - defender.x) > 16)
                            {
                                if (attacker.facing == 0)
                                {
                                    // A defender within 2 px of an edge and more than 16 px away
                                    // is pulled to 16 px (10 + 6).
                                    defender.x = attacker.x + 10 + 6;
                                }
                                else
                                {
                                    defender.x = attacker.x - 10 - 6;
                                }
                            }

                            if (attacker.state != 8 && attacker.style != 1)
                            {
                                defender.state = 27;
                                defender.frame = defender.dodgeFrames[defender.step];
                            }
                            else
                            {
                                defender.state = 28;
                                defender.frame = defender.guardHitFrames[defender.step];
                            }
                        }
                    }
                    else
                    {
                        defender.state = 16;                   // knockback
                        defender.step = 1;
                        defender.frame = defender.knockbackFrames[defender.step];
                    }

                    // Reduce stamina and clamp to 0
                    defender.stamina -= 20;
                    if (defender.stamina < 0)
                    {
                        defender.stamina = 0;
                    }
                }
                else
                {
                    // ===== Defender blocks =====
                    defender.state = 13;

                    if (attacker.facing == 0)
                    {
                        if (defender.x + 8 <= 133)
                        {
                            defender.x += 8;
                        }
                        else
                        {
                            attacker.x -= 8;
                        }
                    }
                    else if (defender.x - 8 >= 42)
                    {
                        defender.x -= 8;
                    }
                    else
                    {
                        attacker.x += 8;
                    }
                }
            }
            else if (defender.state == 13)
            {
                defender.step = 1;
                defender.frame = defender.staggerFrames[defender.step];
            }
        }

        // Keep defender in stagger reaction animation
        if (defender.state == 13)
        {
            defender.step = 1;
            defender.frame = defender.staggerFrames[defender.step];
        }
    }

    /**
     * Rope climb (state 34). step toggles between 1 and turnFrames[0] on each tick, and offsetY
     * holds the vertical offset. Against a downed or defeated defender, offsetY falls by 1 per tick
     * until it is below -24, and then the dash (state 35) starts. Otherwise offsetY climbs back
     * toward 0; at -13 the fighter jumps (state 23) if the defender is more than 20 px away, and on
     * reaching the end it lands at posY 143.
     */
    static void advanceTurn(Fighter attacker, Fighter defender)
    {
        // Check if turning animation is complete
        if (attacker.step == attacker.turnFrames[0]) 
        {
            attacker.step = 1;        // wrap animation
            attacker.posY = 122;       // set vertical position
        } 
        else 
        {
            attacker.step = attacker.turnFrames[0]; // advance animation step
        }

        // Apply animation frame
        attacker.frame = attacker.turnFrames[attacker.step];

        // Apply horizontal velocity based on fighter position
        if (attacker.x == 133) 
        {
            attacker.offsetX = 4;     // move right
        } 
        else 
        {
            attacker.offsetX = -4;    // move left
        }

        // ===== Handle different defender states =====
        if (defender.state == 20 || defender.state == 40) 
        {
            // Defender knocked down or defeated
            if (28 + attacker.offsetY < 4) 
            {
                // 28 + offsetY < 4 means offsetY is below -24. Starting from 0, that is 25 ticks of
                // waiting, and the dash starts on the 26th.
                attacker.state = 35;       // initiate dash/attack
                attacker.offsetY = -38;    // dash animation offset
                if (attacker.x == 42) 
                {
                    attacker.offsetX = -8;
                } 
                else 
                {
                    attacker.offsetX = 8;
                }
                attacker.step = 1;          // start dash animation
                attacker.frame = attacker.dashFrames[attacker.step];
            } 
            else 
            {
                attacker.offsetY--;        // continue waiting
            }
        } 
        else 
        {
            // Coming back: +1 per tick up to -13, then +2 per tick. From -25, the jump check comes
            // after 12 ticks.
            if (attacker.offsetY < -13) 
            {
                attacker.offsetY++;        // slow rise
            } 
            else if (attacker.offsetY == -13) 
            {
                // Distance check to defender
                if (WWE.absoluteValue(defender.x - attacker.x) > 20) 
                {
                    attacker.state = 23;   // jump state
                    attacker.step = 0;
                    attacker.frame = attacker.fallFrames[1];
                } 
                else 
                {
                    attacker.offsetY++;
                }
            } 
            else if (attacker.offsetY < -3) 
            {
                attacker.offsetY += 2;     // faster rise
            } 
            else 
            {
                // Reset attacker to neutral idle stance
                attacker.posY = 143;       // fixed vertical position
                attacker.offsetX = 0;
                attacker.offsetY = 0;
                attacker.state = 0;
                attacker.step = 1;
                attacker.frame = idleFrames[attacker.step];

                // If too close to defender, push to safe distance
                if (WWE.absoluteValue(attacker.x - defender.x) < 10) 
                {
                    if (attacker.facing == 0) 
                    {
                        defender.x = attacker.x + 10;
                    } 
                    else 
                    {
                        defender.x = attacker.x - 10;
                    }
                }
            }
        }
    }
    
        /**
         * Getting up (state 17). At the end the two are set at least 14 px apart (10 + 4), on the
         * side the defender faces; the defender is pushed instead when the edge leaves no room.
         * The lane split below runs on every tick of the state: 3 px each way, so two fighters on
         * the same posY end 6 px apart, just outside the 5 px lane.
         */
        static void advanceSeparate(Fighter attacker, Fighter defender)
        {
            // If attacker is still in approach animation
            if (attacker.step < attacker.approachFrames[0]) 
            {
                attacker.step++; // advance animation step
                attacker.frame = attacker.approachFrames[attacker.step];
            } 
            else 
            {
                // Animation finished → return to neutral state
                attacker.hitDirection = 0;
                attacker.state = 0;
                attacker.step = 1;
                attacker.frame = idleFrames[attacker.step];

                // Maintain a minimum distance between attacker and defender
                int minDist = 4; // minimum offset to avoid overlap
                int currentDist = WWE.absoluteValue(attacker.x - defender.x);

                if (currentDist < 10 + minDist) 
                {
                    // Separate fighters horizontally depending on facing direction
                    if (defender.facing == 1) 
                    {
                        // Defender faces left → attacker goes to its left if possible
                        if (defender.x - 10 - minDist >= 42) 
                        {
                            attacker.x = defender.x - 10 - minDist;
                        } 
                        else 
                        {
                            // Otherwise push defender to attacker's right
                            defender.x = attacker.x + 10 + minDist;
                        }
                    } 
                    else 
                    {
                        // Defender faces right → attacker goes to its right if possible
                        if (defender.x + 10 + minDist <= 133) 
                        {
                            attacker.x = defender.x + 10 + minDist;
                        } 
                        else 
                        {
                            // Otherwise push defender to attacker's left
                            defender.x = attacker.x - 10 - minDist;
                        }
                    }
                }
            }

            // Adjust vertical separation if attacker is close to defender
            if (WWE.absoluteValue(attacker.posY - defender.posY) < 5) {
                if (defender.posY < attacker.posY) 
                {
                    // Defender is higher → move down
                    attacker.posY += 3;
                    defender.posY -= 3;
                } 
                else 
                {
                    // Defender is lower → move up
                    attacker.posY -= 3;
                    defender.posY += 3;
                }

                // Keep both fighters inside the ring vertically
                if (attacker.posY < 121) 
                {
                    // Clamped to 121 to 159 while keeping the 6 px split.
                    attacker.posY = 121;
                    defender.posY = attacker.posY + 6;
                } 
                else if (defender.posY < 121) 
                {
                    defender.posY = 121;
                    attacker.posY = defender.posY + 6;
                } 
                else if (attacker.posY > 159) 
                {
                    attacker.posY = 159;
                    defender.posY = attacker.posY - 6;
                } 
                else if (defender.posY > 159) 
                {
                    defender.posY = 159;
                    attacker.posY = defender.posY - 6;
                }
            }
        }

        /**
         * Defeated (state 40): kept 10 px inside the ropes; plays downedFrames once, then holds
         * the last frame.
         */
        static void advanceDowned(Fighter attacker, Fighter defender) 
        {
            // Keep fighter inside valid ring boundaries
            clampToEdge(attacker, defender);

            // Check if attacker is still in knockdown animation
            if (attacker.step < attacker.downedFrames[0]) 
            {
                attacker.step++; // advance animation step
            } 
            else
            {
                attacker.step = attacker.downedFrames[0]; // clamp to last frame
            }

            // Apply current animation frame
            attacker.frame = attacker.downedFrames[attacker.step];
        }
        
    /**
     * Called once the knockdown delay has passed. With stamina left the fighter gets up (state
     * 17); otherwise it is defeated (state 40). In both cases clampToEdge first keeps it 10 px
     * inside the ropes.
     */
    static void advanceKnockdown(Fighter fighter, Fighter defender)
    {
        // Keep fighter inside ring boundaries
        clampToEdge(fighter, defender);

        // If fighter still has stamina, they get up
        if (fighter.stamina > 0) 
        {
            fighter.hitDirection = 0;     // reset hit direction
            fighter.state = 17;            // getting up
            fighter.step = 1;
            fighter.frame = fighter.approachFrames[fighter.step];
        } 
        else 
        {
            // Fighter is downed, stay in knockdown animation
            fighter.state = 40;
            fighter.step = 1;
            fighter.frame = fighter.downedFrames[fighter.step];
        }
    }
    
    /**
     * Jump (state 23), reached from the retreat after the rope escape and from the rope climb.
     * Step 0 aims at the defender, at most 40 px away on each axis. Steps 2 and 3 move toward the
     * aim, 10 px per tick, until the jumper is within 4 px horizontally and exactly on the aimed
     * posY.
     */
    static void advanceFall(Fighter fighter, Fighter defender)
    {
        // Check if fighter is still in falling animation
        if (fighter.step < fighter.fallFrames[0]) 
        {
            // Phase 0: calculate target position based on defender
            if (fighter.step == 0) {
                fighter.targetX = defender.x;
                fighter.targetY = defender.posY;

                // Limit vertical movement to 40 px
                if (fighter.posY < 121) 
                {
                    // Above the top line only a drop of more than 40 px is cut; from anywhere else
                    // only a climb is cut.
                    if (fighter.targetY - fighter.posY > 40) 
                    {
                        fighter.targetY = fighter.posY + 40;
                    }
                } 
                else 
                {
                    if (fighter.posY - fighter.targetY > 40) 
                    {
                        fighter.targetY = fighter.posY - 40;
                    }
                }

                // Limit horizontal movement to 40 px
                if (fighter.facing == 0 && fighter.targetX - fighter.x > 40) 
                {
                    fighter.targetX = fighter.x + 40;
                } 
                else if (fighter.facing == 1 && fighter.x - fighter.targetX > 40) 
                {
                    fighter.targetX = fighter.x - 40;
                }
                // offsetY rises 4 px when the aim is set and 6 px more at step 2.
                fighter.offsetY -= 4;
            }

            // Advance animation step
            fighter.step++;

            // Phase 2: begin moving toward target
            if (fighter.step == 2) 
            {
                if (fighter.facing == 0) 
                {
                    if (fighter.x + 10 < fighter.targetX) 
                    {
                        fighter.x += 10;
                    }
                } 
                else 
                {
                    if (fighter.x - 10 > fighter.targetX) 
                    {
                        fighter.x -= 10;
                    }
                }
                fighter.offsetY -= 6;
            }

            // Apply current animation frame
            fighter.frame = fighter.fallFrames[fighter.step];
        }

        // Phase 3: fine adjustments to reach exact target
        if (fighter.step == 3) 
        {
            // Horizontal alignment
            if (fighter.x < fighter.targetX) 
            {
                if (fighter.x + 10 < fighter.targetX - 4) 
                {
                    fighter.x += 10;
                } 
                else 
                {
                    fighter.x = fighter.targetX - 4;
                }
            } 
            else if (fighter.x > fighter.targetX) 
            {
                if (fighter.x - 10 > fighter.targetX + 4) 
                {
                    fighter.x -= 10;
                } else 
                {
                    fighter.x = fighter.targetX + 4;
                }
            }

            // Vertical alignment
            if (fighter.posY < fighter.targetY) 
            {
                if (fighter.posY + 10 <= fighter.targetY) 
                {
                    fighter.posY += 10;
                } 
                else 
                {
                    fighter.posY = fighter.targetY;
                }
            } 
            else if (fighter.posY > fighter.targetY) 
            {
                if (fighter.posY - 10 >= fighter.targetY) 
                {
                    fighter.posY -= 10;
                } 
                else 
                {
                    fighter.posY = fighter.targetY;
                }
            }

            // Check if fighter has reached target position
            if (fighter.x >= fighter.targetX - 4 && fighter.x <= fighter.targetX + 4 && fighter.posY == fighter.targetY) 
            {
                // Reset velocity
                fighter.offsetX = 0;
                fighter.offsetY = 0;

                // The landing counts as a hit within 10 px horizontally and 5 px vertically.
                int xDist = WWE.absoluteValue(fighter.x - defender.x);
                int yDist = WWE.absoluteValue(fighter.posY - defender.posY);

                // ===== Landed on the defender =====
                if (xDist <= 10 && yDist <= 5) 
                {
                    fighter.keepInRing(fighter, defender);
                    fighter.state = 17;                  // attack recovery state
                    fighter.step = 1;
                    fighter.frame = fighter.approachFrames[fighter.step];

                    defender.step = 1;
                    if (defender.state != 20) 
                    {
                        WWE.playSound(4);
                        // State 13 always blocks. Any state above 13 is always hit. A defender
                        // below 13 blocks with half its blockChance. Both outcomes also take the
                        // 30 below, so a hit costs 60 in all and a blocked landing costs 30, plus
                        // 10 for the jumper.
                        if (defender.state != 13 && (defender.state >= 13 || WWE.randomPercent() > defender.blockChance / 2)) {
                            defender.state = 16;        // knockback
                            defender.frame = defender.knockbackFrames[defender.step];
                            defender.stamina -= 30;
                        } 
                        else 
                        {
                            // Defender blocked: attacker falls
                            fighter.state = 20;         // knockdown attacker
                            fighter.step = 1;
                            fighter.frame = fighter.downedFrames[fighter.downedFrames[0]];
                            fighter.stamina -= 10;

                            GameCanvas.shakeAmount = 8; // screen shake
                            GameCanvas.shakeToggle = true;
                            defender.state = 13;       // defender stagger
                        }
                    } else {
                        // Defender is already down: register damage and extend the knockdown
                        defender.frame = defender.hurtFrames[defender.step];
                        // delayMs is measured from lastTime, so elapsed time plus 300 keeps the
                        // defender down 300 ms from now. Example: 2000 ms down gives 2300.
                        defender.delayMs = System.currentTimeMillis() - defender.lastTime + 300;
                        defender.stamina -= 30;
                    }

                    // Screen shake on landing
                    GameCanvas.shakeAmount = 8;
                    GameCanvas.shakeToggle = true;
                    defender.stamina -= 30;
                } 
                else 
                {
                    // ===== Miss → trigger knockdown animation =====
                    fighter.step = 4;
                    fighter.frame = fighter.fallFrames[fighter.step];

                    if (fighter.facing == 0) 
                    {
                        fighter.hitDirection = 4;                   // knockback direction
                    } else 
                    {
                        fighter.hitDirection = 3;
                    }

                    fighter.stamina -= 10;
                    GameCanvas.shakeAmount = 8;
                    GameCanvas.shakeToggle = true;
                    WWE.playSound(5);
                }
            }
        } 
        else if (fighter.step == 4) 
        {
            fighter.step = 5;                               // advance to next recovery frame
            fighter.frame = fighter.fallFrames[fighter.step];
        } 
        else if (fighter.step == 5) 
        {
            fighter.step = 6;                               // advance to hurt/knockback frame
            fighter.frame = fighter.fallFrames[fighter.step];
            fighter.state = 20;                             // attacker is knocked down

            if (fighter.facing == 0) 
            {
                fighter.hitDirection = 2;
            } 
            else 
            {
                fighter.hitDirection = 1;
            }
        }

        // If defender is still in stagger state, update its animation frame
        if (defender.state == 13) 
        {
            defender.step = 2;
            defender.frame = defender.staggerFrames[defender.step];
        }
    }
    
    /**
     * Keeps a fighter between 52 and 123 (10 px inside each edge) and turns it toward the centre.
     * A defender closer than 10 px is pushed to exactly 10 px and turned back toward the fighter.
     * offsetX is cleared even when the fighter was already inside.
     */
    static void clampToEdge(Fighter fighter, Fighter defender)
    {
        // Constant offset to avoid placing fighter directly at the boundary
        int offset = 10; 

        // Stop horizontal movement when applying clamping
        fighter.offsetX = 0;

        // Check left boundary
        if (fighter.x < 42 + offset) 
        {
            // Push fighter to left edge + offset
            fighter.x = 42 + offset; 
            fighter.facing = 0;           // face right

            // If fighter is too close to defender, push defender to right
            if (WWE.absoluteValue(fighter.x - defender.x) < 10) 
            {
                defender.x = fighter.x + 10;
                defender.facing = 1;      // defender faces left
            }
        } 
        // Check right boundary
        else if (fighter.x <= 133 - offset) 
        {
            // Fighter is within valid area, no clamping needed
            return; 
        } 
        else 
        {
            // Push fighter to right edge - offset
            fighter.x = 133 - offset; 
            fighter.facing = 1;       // face left

            // If fighter is too close to defender, push defender to the left
            if (WWE.absoluteValue(fighter.x - defender.x) < 10)
            {
                defender.x = fighter.x - 10;
                defender.facing = 0;  // defender faces right
            }
        }
    }
            
        /**
         * Knockback (state 16) of the fighter being hit. Step 2 throws it 8 px back, unless that
         * would pass an edge, and lifts it 8 px. Step 3 drops it, and step 4 keeps it from
         * overlapping the other fighter. On the second-to-last step the screen shakes and
         * clampToEdge keeps it 10 px inside. At the end it lies in state 20 on the last knockback
         * frame with a new delay.
         */
        static void advanceKnockback(Fighter attacker, Fighter defender)
        {
            if (attacker.step < attacker.knockbackFrames[0]) 
            {
                // Advance knockback animation
                attacker.step++;

                // Phase 2: lift attacker up while pushing backward
                if (attacker.step == 2) 
                {
                    // Horizontal push back
                    if (attacker.facing == 0) 
                    {
                        if (attacker.x - 8 >= 42) 
                        {
                            attacker.x -= 8; // move attacker left
                        }
                    } 
                    else 
                    {
                        if (attacker.x + 8 <= 133) 
                        {
                            attacker.x += 8; // move attacker right
                        }
                    }
                    attacker.offsetY = -8; // initial vertical offset
                } 
                // Phase 3: remain in mid-animation pose
                else if (attacker.step == 3) 
                {
                    // No movement; just keep offsetY at 0
                    attacker.offsetY = 0;
                } 
                // Phase 4: reposition defender to avoid overlap
                else if (attacker.step == 4)
                {
                    if (attacker.facing == 0) // attacker is facing right
                    {
                        if (defender.x - attacker.x < 10 && attacker.x + 10 <= 133) 
                        {
                            defender.x = attacker.x + 10; // push defender to the right
                        }
                    } 
                    else // attacker is facing left
                    {
                        if (attacker.x - defender.x < 10 && attacker.x - 10 >= 42) 
                        {
                            defender.x = attacker.x - 10; // push defender to the left
                        }
                    }
                }

                // Trigger screen shake on the second to last frame
                if (attacker.step == attacker.knockbackFrames[0] - 1) 
                {
                    GameCanvas.shakeAmount = 8;
                    GameCanvas.shakeToggle = true;
                    clampToEdge(attacker, defender);
                    WWE.playSound(5);
                }

            } 
            else 
            {
                // Knockback finished → stay down
                if (attacker.facing == 0) 
                {
                    // hitDirection is 2 when facing right and 1 when facing left.
                    attacker.hitDirection = 2;
                } 
                else 
                {
                    attacker.hitDirection = 1;
                }
                attacker.state = 20;                     // knocked down
                attacker.step = attacker.knockbackFrames[0];
                chooseDelay(attacker);                    // start knockdown delay
            }

            // Apply current animation frame
            attacker.frame = attacker.knockbackFrames[attacker.step];
        }
    
    /**
     * Retreat over the ropes (state 22). Each step but the last raises the fighter 4 px more; then
     * the jump (state 23) starts from step 0 and aims at the defender.
     */
    static void advanceRetreat(Fighter attacker, Fighter defender) 
    {
        // Advance retreat animation step if not finished
        if (attacker.step < attacker.retreatFrames[0]) 
        {
            attacker.step++;
            attacker.frame = attacker.retreatFrames[attacker.step];

            // Raise the fighter slightly on each step but the last
            if (attacker.step < attacker.retreatFrames[0]) 
            {
                attacker.offsetY -= 4;
            }
        } 
        else 
        {
            // Retreat finished → switch to the jump state
            attacker.state = 23;
            attacker.step = 0;
        }
    }
}
