/*
 * Supplies the built-in routes as encoded polylines with fixed lengths in metres, plus an event
 * route whose polyline comes from remote configuration. forEvent uses the remote polyline when it
 * is non-empty. Otherwise it falls back to the built-in polyline also used by forBerlin, together
 * with its fixed length. The event length is read from RouteHelperStorage and recomputed when the
 * stored value is -1 or 0. computeRouteLength decodes a polyline and sums the great-circle
 * distances between consecutive points.
 */
package de.zalnenia.frontend.activities.rowing.map.google;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import de.zalnenia.backend.persistence.RouteHelperStorage;
import de.zalnenia.backend.server.RemoteConfigManager;
import de.zalnenia.frontend.activities.rowing.map.routes.Route;
import de.zalnenia.frontend.activities.rowing.map.routes.RouteHelper;

import java.util.List;

import timber.log.Timber;

/**
 * A class for accessing the route information
 */
public class GoogleRouteHelper extends RouteHelper<LatLng> {

    /**
     * @return Returns the route for the berlin track in compressed format.
     */
    @Override
    public Route<LatLng> forBerlin() {
        // The float is the track length in metres that the route is created with.
        return new GoogleRoute("wnq_I_bdpApDkB|@_Bh@mC^" +
                "uDb@wO`A{J~B_Ib@gHQuOMcJPyFbA}H\\uF" +
                "WgE{A}C_DcBaFm@qFkDmBaEeAoGYaHNwGlAo" +
                "G`BeFhBmDlByCpBmCdCqAnCe@~Cb@fCt@tC?zB" +
                "qAvBsDlAuE\\kEUuGiByFqJuMyFuFqEeAoC_D}" +
                "@uEe@cJPqIt@aHpCeI`B}DhJgL`IcRlB}INg" +
                "H}@qImEyLsCyJwEyVoC{FwEeEyA{D}@mG?kHhAq" +
                "HrByE|CoCbDs@jBsAvAqDv@aHGeI_AmHeD" +
                "iOwHaOiAqEU}OFcLrAaSzB}NlAoCjFcHdJ" +
                "}IxIsJ|DgGjAwFZ}Fn@cQMmL?iNhEaVtD" +
                "wNfEyLzMyYz^gaAfXeaAbVqiA", 14347.745f, "Berlin");
    }

    /**
     * @return Returns the route for the London track in compressed format.
     */
    @Override
    public Route<LatLng> forLondon() {
        return new GoogleRoute("}{eyH`q`@{SmbCg@_MDiNfAmO~" +
                "AoVc@wX_CiR{FqRuOcSuOuL}VwEk[_C_^g" +
                "FuNqHsLwWaCuPa@ci@`@se@hBkYbHem@zC_" +
                "i@|Imh@", 8826.337f, "London");
    }

    /**
     * @return Returns the route for the Paris track in compressed format.
     */
    @Override
    public Route<LatLng> forParis() {
        return new GoogleRoute("swciHk{{LyBcJeKiP}Q}YwEgHcDmBmE" +
                "c@eGoGkF_HwIqNwBqFgD_NkAqJ_@oS]qe@]sx@rB" +
                "yJvIkd@`Ic^dHoj@tAqTrFu]|EoUbDuJbCmBlKyAlDcC" +
                "pEsTpCaMzIeP`LoQ~NsThWg_@je@}k@la@wi@|`@an" +
                "@lKgXjIu`@tGkWvEuE`GiC~PzAzMdDfKr@zN_E", 13805.029f, "Paris");
    }

    @Override
    public Route<LatLng> forEvent() {
        // An empty string means no event polyline is configured.
        String input = RemoteConfigManager.getInstance().getEventCityPolyline();
        // A stored value of -1 means no length has been saved yet.
        float routeLength = RouteHelperStorage.getEventRouteLength();
        // if no stored route length is available, we compute it
        if(routeLength == -1.0f){
            // This reads the remote polyline again; with none configured it returns -1, which the
            // fallback branch below then replaces.
            routeLength = (float) computeEventCityLength();
        }

        if(input.equals("")){
            // With no event polyline, the built-in polyline also used by forBerlin is used, along
            // with its fixed length of 14347.745 m, overriding any stored or computed value.
            input = "wnq_I_bdpApDkB|@_Bh@mC^" +
                    "uDb@wO`A{J~B_Ib@gHQuOMcJPyFbA}H" +
                    "\\uFWgE{A}C_DcBaFm@qFkDmBaEeAoGYa" +
                    "HNwGlAoG`BeFhBmDlByCpBmCdCqAnCe@~Cb@fCt@" +
                    "tC?zBqAvBsDlAuE\\kEUuGiByFqJuMyFuFqEeAoC_D" +
                    "}@uEe@cJPqIt@aHpCeI`B}DhJgL`IcRlB}INgH}@qI" +
                    "mEyLsCyJwEyVoC{FwEeEyA{D}@mG?kHhAqHrByE|Co" +
                    "CbDs@jBsAvAqDv@aHGeI_AmHeDiOwHaOiAqEU}OFcLrA" +
                    "aSzB}NlAoCjFcHdJ}IxIsJ|DgGjAwFZ}Fn@cQMmL?iNh" +
                    "EaVtDwNfEyLzMyYz^gaAfXeaAbVqiA";
            // default value or safe value
            routeLength = 14347.745f;
        } else {
            // A zero length is recomputed from the polyline. If that throws, the error is logged
            // and the route keeps length 0.
            if(routeLength == 0) {
                try {
                    Timber.i("Invalid track len -- computing data......");
                    // compute exact event track
                    routeLength = (float) computeRouteLength(input);
                } catch (Exception e) {
                    Timber.e(e, "Failed to compute poly len");
                }
            }
        }
        Timber.d("track len %.2f-> using input %s", routeLength, input);
        // The route is created with the chosen polyline and length, labelled "Event".
        return new GoogleRoute(input, routeLength, "Event");
    }

    @Override
    public double computeEventCityLength() {
        // With an empty polyline nothing is decoded, and -1 is returned.
        String input = RemoteConfigManager.getInstance().getEventCityPolyline();
        float routeLength = -1;
        if(input.equals("")){
            input = "wnq_I_bdpApDkB|@_Bh@mC^" +
                    "uDb@wO`A{J~B_Ib@gHQuOMcJPyFbA}H" +
                    "\\uFWgE{A}C_DcBaFm@qFkDmBaEeAoGYa" +
                    "HNwGlAoG`BeFhBmDlByCpBmCdCqAnCe@~Cb@fCt@" +
                    "tC?zBqAvBsDlAuE\\kEUuGiByFqJuMyFuFqEeAoC_D" +
                    "}@uEe@cJPqIt@aHpCeI`B}DhJgL`IcRlB}INgH}@qI" +
                    "mEyLsCyJwEyVoC{FwEeEyA{D}@mG?kHhAqHrByE|Co" +
                    "CbDs@jBsAvAqDv@aHGeI_AmHeDiOwHaOiAqEU}OFcLrA" +
                    "aSzB}NlAoCjFcHdJ}IxIsJ|DgGjAwFZ}Fn@cQMmL?iNh" +
                    "EaVtDwNfEyLzMyYz^gaAfXeaAbVqiA";
        } else {
            // compute exact event track
            routeLength = (float) computeRouteLength(input);
        }
        Timber.i("track len %.2f-> using input %s", routeLength, input);
        return routeLength;
    }

    @Override
    public double computeRouteLength(String input){
        // a temporary route is only needed for decoding the polyline
        Route<LatLng> current = new GoogleRoute(input, 0.0f, "");
        // decodePoly returns null for a polyline it cannot read.
        List<LatLng> route = current.decodePoly(input);
        // fallback to default route
        if(route == null){
            Timber.d("found the wrong polyline that is why we are using default polyline here");
            // The forBerlin() route only supplies an instance to decode the built-in polyline
            // with.
            route = forBerlin().decodePoly("wnq_I_bdpApDkB|@_Bh@mC^uDb@" +
                    "wO`A{J~B_Ib@gHQuOMcJPyFbA}H\\uFWgE{A}C_DcBaFm@qFkDm" +
                    "BaEeAoGYaHNwGlAoG`BeFhBmDlByCpBmCdCqAnCe@~Cb@fCt@tC?zBqAvBsDlAuE\\kE" +
                    "UuGiByFqJuMyFuFqEeAoC_D}@uEe@cJPqIt@aHpCeI`B}DhJgL`IcRlB}INgH}@qImEyLsCyJwEyVoC{F" +
                    "wEeEyA{D}@mG?kHhAqHrByE|CoCbDs@jBsAvAqDv@aHGeI_AmHeDiOwHaOiAqEU}OFcLrAa" +
                    "SzB}NlAoCjFcHdJ}IxIsJ|DgGjAwFZ}Fn@cQMmL?iNhEaVtDwNfEyLzMyYz^gaAfXea" +
                    "AbVqiA");
        }
        // n points give n-1 summed segments, so a list with fewer than two points gives 0.
        double sum = 0.0f;
        if(route != null) {
            for (int i = 0; i < route.size() - 1; i++) {
                sum += SphericalUtil.computeDistanceBetween(route.get(i), route.get(i + 1));
            }
        }
        Timber.d("track length is %f", sum);
        return sum;
    }
}
