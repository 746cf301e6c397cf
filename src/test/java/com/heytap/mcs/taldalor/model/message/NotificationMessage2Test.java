/*
 * Checks NotificationMessage2.computeDisplayStyle, which maps a style number and MaterialImages
 * fields to a layout number. It also checks computeNotifyId for a looped style. The message helper
 * builds a message with only style and notification option set.
 */
package com.heytap.mcs.taldalor.model.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessage2Test {

    private static NotificationMessage2 message(int style, MaterialImages option) {
        NotificationMessage2 message = new NotificationMessage2();
        message.setStyle(style);
        message.setNotificationOption(option);
        return message;
    }

    @Test
    public void theLayoutFollowsTheStyleAndOption() {
        MaterialImages typeThree = new MaterialImages();
        typeThree.optionType = 3;
        // Style 6 with optionType 3 gives layout 25.
        assertEquals(25, NotificationMessage2.computeDisplayStyle(message(6, typeThree)));

        MaterialImages pickup = new MaterialImages();
        pickup.pickupText = "pick";
        pickup.pickupCount = 2;
        // A pickup text and count under style 0, without the two flags, gives layout 1.
        assertEquals(1, NotificationMessage2.computeDisplayStyle(message(0, pickup)));
        // a flagged pickup from a material takes the combined layout
        pickup.flagOne = true;
        pickup.fromMaterial = true;
        assertEquals(6, NotificationMessage2.computeDisplayStyle(message(0, pickup)));

        // a typed image shows its layout only with a typed count (or auto delete)
        MaterialImages typed = new MaterialImages();
        typed.typedImageUrl = "http://localhost/typed.png";
        // A typed image URL alone, with no typed count, stays at layout 0.
        assertEquals(0, NotificationMessage2.computeDisplayStyle(message(0, typed)));
        typed.typedCount = 1;
        assertEquals(2, NotificationMessage2.computeDisplayStyle(message(0, typed)));
    }

    @Test
    public void eachLoopedMaterialGetsItsOwnNotifyId() {
        NotificationMessage2 looped = message(8, null);
        looped.setNotifyId(100);
        // For style 8 the material index goes into the top byte: 3 << 24 is 50,331,648, and adding
        // 100 gives 50,331,748.
        assertEquals(100 + (3 << 24), looped.computeNotifyId(3));
        NotificationMessage2 plain = message(0, null);
        plain.setNotifyId(100);
        // Style 0 keeps the base notify id of 100 whatever index is passed.
        assertEquals(100, plain.computeNotifyId(3));
    }
}
