package sk.quanenia.data.dao;

public class UserDao {
    private int id = -1;
    private String mail = "";
    private String name = "";
    private double credit = 0;
    private int countryVatId = -1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public int getCountryVatId() {
        return countryVatId;
    }

    public void setCountryVatId(int countryVatId) {
        this.countryVatId = countryVatId;
    }
}
