/*
 * Abstract factory that subclasses implement to build Route objects over their own point type, for
 * three fixed cities and a remotely configured event. It keeps each city's encoded polyline next
 * to its nominal length. Route's constructor reuses berlinPolyline whenever its own polyline fails
 * to decode.
 */
package de.zalnenia.frontend.activities.rowing.map.routes;

import de.zalnenia.backend.server.RemoteConfigManager;

public abstract class RouteHelper<LAT_LNG> {
    public static final String parisPolyline = "swciHk{{LyBcJeKiP}Q}YwEgHcDmBmEc@eGoGkF_HwIqNwBqFgD_NkAqJ_@oS]qe@]sx@rByJvIkd@`Ic^dHoj@tAqTrFu]|EoUbDuJbCmBlKyAlDcCpEsTpCaMzIeP`LoQ~NsThWg_@je@}k@la@wi@|`@an@lKgXjIu`@tGkWvEuE`GiC~PzAzMdDfKr@zN_E";
    public static final String londonPolyline = "}{eyH`q`@{SmbCg@_MDiNfAmO~AoVc@wX_CiR{FqRuOcSuOuL}VwEk[_C_^gFuNqHsLwWaCuPa@ci@`@se@hBkYbHem@zC_i@|Imh@";
    public static final String berlinPolyline = "wnq_I_bdpApDkB|@_Bh@mC^uDb@wO`A{J~B_Ib@gHQuOMcJPyFbA}H\\uFWgE{A}C_DcBaFm@qFkDmBaEeAoGYaHNwGlAoG`BeFhBmDlByCpBmCdCqAnCe@~Cb@fCt@tC?zBqAvBsDlAuE\\kEUuGiByFqJuMyFuFqEeAoC_D}@uEe@cJPqIt@aHpCeI`B}DhJgL`IcRlB}INgH}@qImEyLsCyJwEyVoC{FwEeEyA{D}@mG?kHhAqHrByE|CoCbDs@jBsAvAqDv@aHGeI_AmHeDiOwHaOiAqEU}OFcLrAaSzB}NlAoCjFcHdJ}IxIsJ|DgGjAwFZ}Fn@cQMmL?iNhEaVtDwNfEyLzMyYz^gaAfXeaAbVqiA";

    /**
     * known lengths of tracks start&end
     */
    public static final float parisLength = 13805.029f;// meters
    /**
     * These are nominal values only; Route.getExactTrackLength sums the decoded segment distances
     * instead, which may differ slightly.
     */
    public static final float berlinLength = 14347.745f;// meters
    public static final float londonLength = 8826.337f;// meters

    /**
     * Holds a preference key name, not a length.
     */
    public static String eventLength = "pref_ke_event_poly_length";

    public abstract Route<LAT_LNG> forLondon();

    public abstract Route<LAT_LNG> forBerlin();

    public abstract Route<LAT_LNG> forParis();

    /**
     * Looks the name up on the RemoteConfigManager singleton on every call; nothing is cached
     * here.
     */
    public static String getEventCityName() {
        return RemoteConfigManager.getInstance().getEventCityName();
    }

    public abstract double computeEventCityLength();

    public abstract double computeRouteLength(String polyline);

    public abstract Route<LAT_LNG> forEvent();
}
