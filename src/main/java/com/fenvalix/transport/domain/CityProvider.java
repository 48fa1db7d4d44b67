/*
 * Singleton catalogue of a fixed list of cities registered in its constructor. Each city is
 * indexed by id and by name, and its name and id are appended to parallel lists, so a city's
 * position is its insertion order. The position-based lookups depend on those lists and their
 * array copies staying in step. selectedCity starts as null.
 */
package com.fenvalix.transport.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CityProvider {

    private static CityProvider ourInstance = new CityProvider();
    private HashMap<String, City> citiesMap = new HashMap<String, City>();
    private HashMap<String, City> citiesMapName = new HashMap<String, City>();
    private HashSet<City> cities = new HashSet<City>();


    /**
     * Array copies of the two lists, rebuilt after every add so that they always match the lists.
     */
    private String[] cityNames;
    private String[] cityIds;
    private List<String> cityNamesList = new ArrayList<String>();
    private List<String> cityIdsList = new ArrayList<String>();

    private City selectedCity = null;

    public static CityProvider getInstance() {
        return ourInstance;
    }

    private CityProvider() {
        add(new City("Meziměsto", "mezimesto", "C", "Mezi", -1, -1));
        add(new City("Praha", "praha", "PID", "Praha", 50.092393, 14.420929));
        add(new City("Brno", "brno", "IDSJMK", "Brno", 49.196064, 16.608582));
        add(new City("Ostrava", "ostrava", "OVCz", "Ost.", 49.839311, 18.273697));
        add(new City("Plzeň", "plzen", "PMCz", "Plzeň", 49.744894, 13.378944));
        add(new City("Liberec", "liberec", "LICz", "Liber", 50.768819, 15.061226));
        add(new City("Olomouc", "olomouc", "OLCz", "Olom", 49.588458, 17.247162));
        add(new City("Ústí nad Labem", "usti_nad_labem", "ULCz", "Ústí", 50.664914, 14.034348));
        add(new City("Hradec Králové", "hradec_kralove", "HKCz", "Hradec", 50.208549, 15.832672));
        add(new City("České Budějovice", "ceske_budejovice", "CBCz", "Buděj.", 48.977964, 14.473801));
        add(new City("Pardubice", "pardubice", "PACz", "Par.", 50.032886, 15.776367));
        add(new City("Zlín", "zlin", "ZLCz", "Zlín", 49.226791, 17.670135));
        add(new City("Jihlava", "jihlava", "JICz", "Jih.", 49.400473, 15.585823));
        add(new City("Karlovy Vary", "karlovy_vary", "KVCz", "Vary", 50.233591, 12.873573));
    }

    /**
     * With a duplicate id or name, the map keeps the later city while both lists keep both
     * entries.
     */
    private void add(City city) {
        cities.add(city);
        citiesMap.put(city.getId(), city);
        citiesMapName.put(city.getName(), city);
        cityNamesList.add(city.getName());
        cityIdsList.add(city.getId());

        cityNames = cityNamesList.toArray(new String[]{});
        cityIds = cityIdsList.toArray(new String[]{});

    }

    /**
     * Returns the internal set and map themselves, so a caller's changes alter the provider.
     */
    public Set<City> getCities() {
        return cities;
    }

    public HashMap<String, City> getCitiesMap() {
        return citiesMap;
    }

    public String[] getCityNames() {
        return cityNames;
    }

    public City getCityById(String selected) {
        return citiesMap.get(selected);
    }

    public City getCityByName(String selected) {
        return citiesMapName.get(selected);
    }

    /**
     * Position 0 is Meziměsto, 1 is Praha, and so on in constructor order; a position outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    public City getCityByPosition(int position) {
        return citiesMap.get(cityIds[position]);
    }

    /**
     * Returns -1 when no city has exactly that name.
     */
    public int getCityPositionByName(String selected) {
        return cityNamesList.indexOf(selected);
    }

    public City getSelectedCity() {
        return selectedCity;
    }

    public boolean hasSelectedCity() {
        return selectedCity != null;
    }
}
