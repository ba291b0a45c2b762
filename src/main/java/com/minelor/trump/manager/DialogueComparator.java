/*
 * Orders DialogueUpdate objects in descending order of pubTime and lcnt, with the flag choosing
 * which key leads and the id breaking full ties.
 */
package com.minelor.trump.manager;

import com.minelor.trump.scene.DialogueUpdate;

import java.util.Comparator;

class DialogueComparator implements Comparator {

        final DialogueManager manager;
        /**
         * Fixed at construction; true makes pubTime the primary key and lcnt the secondary.
         */
        private boolean byTime;

        public DialogueComparator(DialogueManager manager, boolean byTime) {
            this.manager = manager;
            this.byTime = byTime;
        }


        /**
         * Both keys compare rhs to lhs, so larger values sort first; the flag only picks whether
         * pubTime or lcnt is the primary key. Both getters must return non-null. When both keys
         * tie compare orders by id, so a TreeSet keeps both items.
         */
        public int compareDialogues(DialogueUpdate lhs, DialogueUpdate rhs) {
            if (byTime) {
                int result = rhs.getPubTime().compareTo(lhs.getPubTime());
                // Example with byTime true: A and B share a pubTime, A has lcnt 2 and B has 7;
                // 7.compareTo(2) is positive, so A sorts after B.
                if (result == 0) {
                    return rhs.getLcnt().compareTo(lhs.getLcnt());
                }
                return result;
            } else {
                int result = rhs.getLcnt().compareTo(lhs.getLcnt());
                if (result == 0)
                    return rhs.getPubTime().compareTo(lhs.getPubTime());
                return result;
            }
        }


        @Override
        public int compare(Object lhs, Object rhs) {
            // Arguments that are not DialogueUpdate throw ClassCastException.
            DialogueUpdate left = (DialogueUpdate) lhs;
            DialogueUpdate right = (DialogueUpdate) rhs;
            int result = compareDialogues(left, right);
            // Ids also compare in descending order; two distinct objects with equal ids return 0,
            // so a TreeSet keeps only one of them.
            return result != 0 ? result : right.getId().compareTo(left.getId());
        }
    }
