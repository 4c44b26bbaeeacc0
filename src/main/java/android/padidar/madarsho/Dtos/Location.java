package android.padidar.madarsho.Dtos;

/**
 * A province or a city. pid is the province of a city and stays null for a province.
 */
public class Location {
    public long id;
    public String name;
    public Long pid;

    public Location() {}

    public Location(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
