/*
 * Holds one permission name as a constant inside a nested permission class.
 */
package com.belsafen.tournament;

public final class Manifest {

      public static final class permission {
            public static final String tournament = "getui.permission.GetuiService.com.belsafen.tournament";
        }






    
}
