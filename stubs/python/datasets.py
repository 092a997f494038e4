# Stand-in for the Hugging Face `datasets` library: an in-memory Dataset of rows with the members the table uses.
import csv


def _value(text):
    if text == '':
        return None
    for kind in (int, float):
        try:
            return kind(text)
        except ValueError:
            pass
    return text


class Dataset:
    def __init__(self, rows, column_names):
        self._rows = rows
        self.column_names = list(column_names)

    @classmethod
    def from_csv(cls, path):
        with open(path, newline='') as f:
            reader = csv.DictReader(f)
            return cls([{k: _value(v) for k, v in row.items()} for row in reader], reader.fieldnames)

    def __getitem__(self, key):
        return dict(self._rows[key])

    def sort(self, column_names, reverse):
        rows = list(self._rows)
        for name, rev in reversed(list(zip(column_names, reverse))):
            present = sorted((row for row in rows if row[name] is not None), key=lambda row: row[name], reverse=rev)
            rows = present + [row for row in rows if row[name] is None]
        return Dataset(rows, self.column_names)

    def filter(self, function):
        return Dataset([row for row in self._rows if function(dict(row))], self.column_names)
