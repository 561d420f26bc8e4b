package sk.quanenia.data.dao;

public class CategoryDao {
    private int id = -1;
    private String catName = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }
}
