/*
 * Tests Game's static entity table: registering an actor by the id in its record, cloning a
 * prototype into free slots until allocSlot reports none, and building a MessagePanel from a raw
 * record through spawnUnit. The table is static and outlives each test, so emptyTable resets it to
 * four empty slots before every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class GameTest {

    @Before
    public void emptyTable() {
        Game.entities = new Sprite2[4];
        Game.entityIndex = new short[4];
        Game.entityCount = 0;
    }

    /**
     * The record keeps the id at index 1 and 5 at index 7; the first test shows that setAttributes
     * enters the actor into the table.
     */
    private static IdleActor actorWithId(int id) {
        IdleActor actor = new IdleActor();
        short[] attributes = new short[17];
        attributes[1] = (short) id;
        attributes[7] = 5;
        actor.setAttributes(attributes);
        return actor;
    }

    @Test
    public void registeredActorsAreFoundByIdAndListedOnce() {
        IdleActor actor = actorWithId(2);
        // Setting the same record again must not list the actor twice: entityCount stays 1 and
        // entityIndex holds id 2 once.
        actor.setAttributes(actor.attributes);
        assertSame(actor, Game.findEntity(2));
        assertNull(Game.findEntity(1));
        // A negative id finds nothing rather than failing.
        assertNull(Game.findEntity(-1));
        assertEquals(1, Game.entityCount);
        assertEquals(2, Game.entityIndex[0]);
    }

    @Test
    public void aPrototypeIsClonedIntoAFreeSlotUntilTheTableIsFull() {
        IdleActor prototype = actorWithId(0);
        // Each copy takes a free slot as its id while the prototype keeps 0: the first gets 1, two
        // more fill the remaining slots of four, and then allocSlot gives -1 and getEntity gives
        // null.
        Sprite2 copy = Game.getEntity(prototype, false);
        assertTrue(copy instanceof IdleActor);
        assertNotSame(prototype, copy);
        assertEquals(1, copy.attributes[1]);
        assertEquals(5, copy.attributes[7]);
        assertSame(copy, Game.findEntity(1));
        assertEquals(0, prototype.attributes[1]);
        Game.getEntity(prototype, false);
        Game.getEntity(prototype, false);
        assertEquals(-1, Game.allocSlot());
        assertNull(Game.getEntity(prototype, false));
    }

    @Test
    public void aKeySequenceGetsAnEffectForEachStepThatHasOneAndThenItsClosingEffect() throws Exception {
        // Class 7, two steps of three values from [19] on: the first with no effect, the second
        // with effect 43.
        short[] attributes = new short[25];
        // Index 0 picks class 7, index 17 the two steps, and 24 is the third value of the second
        // step (22 to 24). The panel's items then hold 43 for that step, then the closing effect,
        // then null.
        attributes[0] = 7;
        attributes[17] = 2;
        attributes[24] = 43;
        MessagePanel panel = (MessagePanel) Game.spawnUnit(attributes, false);
        Field field = MessagePanel.class.getDeclaredField("items");
        field.setAccessible(true);
        AnimationPlayer[] items = (AnimationPlayer[]) field.get(panel);
        assertEquals(43, items[0].animationId);
        assertEquals(42, items[1].animationId);
        assertNull(items[2]);
    }
}
